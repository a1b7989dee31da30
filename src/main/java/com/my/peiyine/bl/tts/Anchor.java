/*
 * Serializable wrapper around one server-supplied anchor detail, adding derived checks so callers
 * need not dig into the nested anchor record themselves.
 */
package com.my.peiyine.bl.tts;

import com.my.peiyine.bl.bizinterface.model.AnchorDetail;

import java.io.Serializable;

/**
 * 一个配音主播：服务端下发的主播详情（主播信息与情绪样音）。
 */
public class Anchor implements Serializable {

    private final AnchorDetail detail;

    public Anchor(AnchorDetail detail) {
        this.detail = detail;
    }

    public AnchorDetail getDetail() {
        return detail;
    }

    /** 支持多种情绪 */
    public boolean isEmotion() {
        // A null detail or null nested anchor counts as no emotions; only the exact string "1"
        // counts as yes.
        return detail != null && detail.getAnchor() != null && "1".equals(detail.getAnchor().getIsEmotion());
    }

    /** 本地头像资源；-1 表示没有，用网络头像 */
    public int getIcon() {
        return -1;
    }
}
