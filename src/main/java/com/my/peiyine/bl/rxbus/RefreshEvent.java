/*
 * Mutable notification passed on the bus: the action string fixed at construction tells the
 * receiver which optional fields the sender filled in, and every other field stays null or zero
 * until a setter fills it. The generic data slot is shared with the audio accessors, so an Mp3Info
 * stored through setMp3Info comes back from both getData and getMp3Info.
 */
package com.my.peiyine.bl.rxbus;

import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.bizinterface.model.CouponInfos;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.TTSData;

import java.util.List;

/**
 * RxBus 上 "refresh" 等标签的通知：action 说明发生了什么，其余字段是随通知带的数据。
 */
public class RefreshEvent<T> {

    /** 通知名，如 "login"、"home_index"、"pay_vip" */
    public String action;
    /** 要切换到的页签序号（"home_index"、"tts_index"、"work_index"） */
    public int index;
    public int flag;

    private T data;
    private String type;
    private String target;
    private TTSData ttsData;
    private CouponInfos coupon;
    /** 导出的文件（"export" 类通知） */
    private String filePath;
    /** 支付的订单号（"pay_cash"） */
    private String orderNo;
    private List<CloudDetails> list;

    public RefreshEvent(String action) {
        this.action = action;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** 选中媒体的类型，如 "video" */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** 数据的去向，如 "image" */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /** 选中的音频（"update_audio"）：与 setData 是同一个值 */
    public Mp3Info getMp3Info() {
        // A type check instead of a cast, so when data holds anything else, or nothing, the result
        // is null instead of an exception.
        return data instanceof Mp3Info ? (Mp3Info) data : null;
    }

    public void setMp3Info(Mp3Info mp3Info) {
        // The cast to T is unchecked: if T is neither Mp3Info nor a supertype of it, a caller
        // reading getData as T will hit a ClassCastException.
        this.data = (T) mp3Info;
    }

    public TTSData getTtsData() {
        return ttsData;
    }

    public void setTtsData(TTSData ttsData) {
        this.ttsData = ttsData;
    }

    public CouponInfos getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponInfos coupon) {
        this.coupon = coupon;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<CloudDetails> getList() {
        return list;
    }

    public void setList(List<CloudDetails> list) {
        this.list = list;
    }
}
