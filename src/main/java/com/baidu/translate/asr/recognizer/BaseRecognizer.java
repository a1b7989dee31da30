/*
 * Abstract base for a recognition session. Subclasses implement doStart, onCancel and onDestroy,
 * and send outcomes back through handleResult, reportResult and reportPartial; each of these
 * re-posts itself to the main thread before touching the listener. start clears the previous
 * result and releases the engine before the subclass begins. startRecognition later passes the
 * last successful result to a speech engine. handleResult stores each final result in the database
 * and, in continuous mode, starts the engine again.
 */
package com.baidu.translate.asr.recognizer;

import android.content.Context;

import com.baidu.translate.asr.data.Language;
import com.baidu.translate.asr.data.RecognitionRecord;
import com.baidu.translate.asr.data.RecognitionResult;
import com.baidu.translate.asr.data.db.DbManager;
import com.baidu.translate.asr.data.db.RecognitionDao;
import com.baidu.translate.asr.engine.SpeechEngine;
import com.baidu.translate.asr.engine.SpeechEngineManager;
import com.baidu.translate.asr.util.Logger;
import com.baidu.translate.asr.util.ThreadUtil;
import com.baidu.translate.asr.RecognitionListener;

public abstract class BaseRecognizer {

    Context context;
    private RecognitionResult result;
    RecognizerParams params;
    private RecognitionListener listener;
    /**
     * Set to true by handleResult and reportResult, and reset to false by start.
     */
    boolean finished;

    private SpeechEngine engine;

    BaseRecognizer(Context context) {
        this.context = context;
    }

    public void setParams(RecognizerParams params) {
        this.params = params;
    }

    public final void start(String fromLang, String toLang) {
        // Only logs a warning; the session still starts even when the target language has no
        // speech synthesis.
        if (!Language.isTtsAvailable(toLang)) {
            // 目标语言不支持语音合成的提示
            Logger.warn("Recognizer", "[asr start] tts not supported");
        }
        this.result = null;
        this.finished = false;
        // Releases any engine from an earlier session, so startRecognition builds a fresh one for
        // this session.
        stopEngine();
        doStart(fromLang, toLang);
    }

    protected abstract void doStart(String fromLang, String toLang);

    /**
     * Returns 0 when there is no result or the result carries a non-zero code, -1001 when the
     * target language cannot be synthesized, and otherwise the engine's own start code.
     */
    public final int startRecognition() {
        if (result == null) {
            return 0;
        }
        if (result.code != 0) {
            return 0;
        }
        if (!Language.isTtsAvailable(result.langTo)) {
            return -1001;
        }
        // The engine is created when none is held and then reused; only its params are refreshed on each call.
        if (engine == null) {
            engine = SpeechEngineManager.create(context, params);
        }
        if (engine != null) {
            engine.setParams(params);
            int err = engine.start(result);
            return err;
        }
        return 0;
    }

    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    private void saveResult(RecognitionRecord record) {
        RecognitionDao dao = DbManager.getDao(context);
        if (dao != null) {
            dao.saveRecord(record);
        }
    }

    final void handleResult(final RecognitionResult result) {
        finished = true;
        this.result = result;
        // Off the main thread the method re-posts itself through dispatchHandle, so on the second
        // pass the else branch runs on the main thread.
        if (!ThreadUtil.isMainThread()) {
            ThreadUtil.runOnMainThread(() -> dispatchHandle(result));
        } else {
            // A record is saved only when a listener is set; without one, nothing is stored.
            if (listener != null) {
                RecognitionRecord record = result.toRecord();
                saveResult(record);
                listener.onResult(0, record);
            }
            if (params.continuous) {
                // 继续连续识别，引擎不用重新初始化
                startRecognition();
            }
        }
    }

    private void dispatchHandle(RecognitionResult result) {
        handleResult(result);
    }

    /**
     * Errors clear the stored result, so a later startRecognition returns 0 until a new result
     * arrives.
     */
    final void reportResult(final int code, final String message) {
        finished = true;
        this.result = null;
        if (!ThreadUtil.isMainThread()) {
            ThreadUtil.runOnMainThread(() -> dispatchReport(code, message));
        } else {
            RecognitionResult result = new RecognitionResult();
            result.code = code;
            result.message = message;
            if (listener != null) {
                // Errors reach the listener with type 0, the same as final results, so the
                // record's code tells the two apart.
                listener.onResult(0, result.toRecord());
            }
        }
    }

    private void dispatchReport(int code, String message) {
        reportResult(code, message);
    }

    /**
     * Partial text uses type 1 and is neither saved nor stored as the current result; with no
     * listener set, nothing is posted.
     */
    final void reportPartial(final String text) {
        if (listener != null) {
            if (!ThreadUtil.isMainThread()) {
                ThreadUtil.runOnMainThread(() -> dispatchPartial(text));
            } else {
                RecognitionResult result = new RecognitionResult();
                result.text = text;
                listener.onResult(1, result.toRecord());
            }
        }
    }

    private void dispatchPartial(String text) {
        reportPartial(text);
    }

    public final void cancel() {
        onCancel();
    }

    protected abstract void onCancel();

    public final void destroy() {
        onDestroy();
    }

    protected abstract void onDestroy();

    /**
     * Dropping the reference after release makes the next startRecognition create a new engine.
     */
    public final void stopEngine() {
        SpeechEngineManager.release();
        engine = null;
    }
}
