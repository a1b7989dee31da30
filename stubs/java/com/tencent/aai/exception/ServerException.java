// Stand-in for Tencent real-time ASR's ServerException (com.tencent.aai.exception), which no registry serves.
package com.tencent.aai.exception;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
