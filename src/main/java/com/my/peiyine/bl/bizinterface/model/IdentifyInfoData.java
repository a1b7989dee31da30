/*
 * Decrypted identify result: a list of candidate speakers, each with an id and a score.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 声音识别结果（AnchorIdentifyData.data 解密后的内容）
 */
public class IdentifyInfoData {
    public DataBean data;

    public static class DataBean {
        public List<VerifyTop> verifyTops;
    }

    public static class VerifyTop {
        public String speakerId;
        /**
         * The score is a string and must be parsed before it is ranked.
         */
        public String score;
    }
}
