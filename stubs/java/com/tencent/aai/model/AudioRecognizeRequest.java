// Stand-in for Tencent real-time ASR's AudioRecognizeRequest (com.tencent.aai.model), which no registry serves.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

public class AudioRecognizeRequest {

    final PcmAudioDataSource dataSource;
    final String engineModelType;

    private AudioRecognizeRequest(Builder builder) {
        dataSource = builder.dataSource;
        engineModelType = builder.engineModelType;
    }

    public PcmAudioDataSource getPcmAudioDataSource() {
        return dataSource;
    }

    public static class Builder {

        private PcmAudioDataSource dataSource;
        private String engineModelType;

        public Builder pcmAudioDataSource(PcmAudioDataSource source) {
            dataSource = source;
            return this;
        }

        public Builder setEngineModelType(String type) {
            engineModelType = type;
            return this;
        }

        /**
         * These six setters ignore their values, which the real SDK sends to its server with the
         * request.
         */
        public Builder setFilterDirty(int value) {
            return this;
        }

        public Builder setFilterModal(int value) {
            return this;
        }

        public Builder setFilterPunc(int value) {
            return this;
        }

        public Builder setConvert_num_mode(int value) {
            return this;
        }

        public Builder setNeedvad(int value) {
            return this;
        }

        public Builder setWordInfo(int value) {
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(this);
        }
    }
}
