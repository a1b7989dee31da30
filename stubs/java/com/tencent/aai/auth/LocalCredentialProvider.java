// Stand-in for Tencent real-time ASR's LocalCredentialProvider (com.tencent.aai.auth), which no registry serves.
package com.tencent.aai.auth;

public class LocalCredentialProvider {

    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }
}
