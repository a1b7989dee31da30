// Stand-in for Tencent real-time ASR's PcmAudioDataSource (com.tencent.aai.audio.data), which no
// registry serves: where a recognition reads its 16-bit PCM from.
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

public interface PcmAudioDataSource {

    void start() throws ClientException;

    void stop();

    int read(short[] audioPcmData, int length);
}
