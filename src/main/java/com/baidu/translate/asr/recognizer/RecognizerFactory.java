/*
 * Keeps one recognizer per params key in a static map. A new key always gets an AsrRecognizer, and
 * every lookup applies the given params again. A single shared event manager of type "asr" is also
 * created lazily.
 */
package com.baidu.translate.asr.recognizer;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.HashMap;
import java.util.Map;

public class RecognizerFactory {
    private static Map<String, BaseRecognizer> recognizers = new HashMap<>();
    private static EventManager eventManager;

    public static BaseRecognizer getRecognizer(Context context, RecognizerParams params) {
        // An empty or null key returns null and caches nothing.
        if (TextUtils.isEmpty(params.key)) {
            return null;
        }
        BaseRecognizer recognizer = recognizers.get(params.key);
        if (recognizer == null) {
            recognizer = new AsrRecognizer(context);
        }
        recognizer.setParams(params);
        // Re-putting under the same key keeps the map pointing at the recognizer that now holds
        // the latest params.
        recognizers.put(params.key, recognizer);
        return recognizer;
    }

    static EventManager getEventManager(Context context){
        if(eventManager == null){
            // Created on first request and reused afterwards, whatever context later calls pass
            // in.
            eventManager = EventManagerFactory.create(context, "asr");
        }
        return eventManager;
    }
}
