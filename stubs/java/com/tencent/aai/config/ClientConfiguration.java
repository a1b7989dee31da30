// Stand-in for Tencent real-time ASR's ClientConfiguration (com.tencent.aai.config), which no registry serves.
package com.tencent.aai.config;

public final class ClientConfiguration {

    /**
     * Only stored; no connection here reads either timeout.
     */
    private static int connectTimeout = 3000;
    private static int writeTimeout = 5000;

    private ClientConfiguration() {
    }

    public static void setAudioRecognizeConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public static void setAudioRecognizeWriteTimeout(int millis) {
        writeTimeout = millis;
    }
}
