/*
 * Runs Baidu general basic OCR on an image file and hands the raw JSON reply to a callback on the
 * main thread. On success the SDK's JSON string is passed unchanged. On failure the error is
 * logged and shown as a toast, and a small error JSON is built so the callback always receives a
 * string.
 */
package com.my.peiyine.bl.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 拍照取字：把图片交给 OCR 通用文字识别，识别结果（JSON，words_result[].words）在主线程回调。
 * 识别失败时提示错误，并回调服务端的错误 JSON（没有 words_result）。
 */
public class CameraOcrHelper {

    /**
     * Receives either the recognition JSON or the error JSON; callers tell them apart by looking
     * for words_result.
     */
    public interface OcrResultCallback {
        void onResult(String json);
    }

    public static void recognize(final Context context, String imagePath, final OcrResultCallback callback) {
        // Bound to the main looper, so both outcomes reach the callback on the UI thread whatever
        // thread the OCR listener runs on.
        final Handler handler = new Handler(Looper.getMainLooper());
        GeneralBasicParams params = new GeneralBasicParams();
        params.setImageFile(new File(imagePath));
        OCR.getInstance(context).recognizeGeneralBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // Parsing words_result is left entirely to the callback.
                handler.post(() -> callback.onResult(result.getJsonRes()));
            }

            @Override
            public void onError(OCRError error) {
                DebugLogger.log("ocr error " + error.getErrorCode() + " " + error.getMessage());
                String json;
                try {
                    // Produces {"error_code":<code>,"error_msg":"<message>"} so that the error
                    // path also yields JSON text.
                    json = new JSONObject().put("error_code", error.getErrorCode())
                            .put("error_msg", error.getMessage()).toString();
                } catch (JSONException e) {
                    // If building the JSON fails, the callback still receives "{}".
                    json = "{}";
                }
                // Effectively final copy of json for the lambda.
                final String response = json;
                handler.post(() -> {
                    // The toast appears before the callback, and both run on the main thread.
                    ToastUtil.show(context, "文字识别失败：" + error.getMessage());
                    callback.onResult(response);
                });
            }
        });
    }
}
