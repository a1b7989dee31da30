// Stand-in for Baidu OCR SDK's OCR client (com.baidu.ocr.sdk), which no registry serves and whose cloud
// service cannot be reached. General text recognition hands the picture to the machine's tesseract-ocr
// (Debian packages tesseract-ocr, tesseract-ocr-chi-sim; languages chi_sim+eng) and answers each text
// line as one "words" entry of "words_result", the form the service answers in. Runs on a worker
// thread; the listener is called there.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * No access token is needed here, whereas the Baidu SDK requires initAccessToken to succeed
     * before any recognition and sends the picture to its cloud service.
     */
    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            try {
                listener.onResult(new GeneralResult(recognize(params.getImageFile())));
            } catch (OCRError e) {
                listener.onError(e);
            }
        }).start();
    }

    /**
     * Only the image file of the params is used; options set on GeneralBasicParams, such as
     * language type or direction detection, are ignored, while the service honours them.
     */
    private String recognize(File image) throws OCRError {
        if (image == null || !image.isFile()) {
            throw new OCRError(216200, "empty image");
        }
        String text;
        try {
            Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            if (process.waitFor() != 0) {
                throw new OCRError(282000, "recognize failed");
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (OCRError e) {
            throw e;
        } catch (Exception e) {
            throw new OCRError(283504, "network error: " + e.getMessage());
        }
        try {
            JSONArray words = new JSONArray();
            for (String line : text.split("\n")) {
                // tesseract separates Chinese characters with spaces; the service does not.
                String w = line.trim().replaceAll("(?<=[\\u4e00-\\u9fa5])\\s+(?=[\\u4e00-\\u9fa5])", "");
                if (!w.isEmpty()) {
                    words.put(new JSONObject().put("words", w));
                }
            }
            return new JSONObject().put("log_id", System.currentTimeMillis())
                    .put("words_result_num", words.length()).put("words_result", words).toString();
        } catch (Exception e) {
            throw new OCRError(282000, e.getMessage());
        }
    }
}
