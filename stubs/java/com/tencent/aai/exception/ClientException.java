// Stand-in for Tencent real-time ASR's ClientException (com.tencent.aai.exception), which no registry serves.
package com.tencent.aai.exception;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
