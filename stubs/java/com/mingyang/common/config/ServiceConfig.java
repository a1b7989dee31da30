// Stand-in for the maker's session library (com.mingyang.common.config): the values the app
// registers with SessionManager.
package com.mingyang.common.config;

public class ServiceConfig {
    private String appId = "";
    private String channel = "";
    private String userId = "";
    private String sid = "";
    private String appVersion = "";
    private String cdnFlag = "";
    private String adFlag = "";
    private String aiFlag = "";
    private String tokenFlag = "";
    private String mode = "";
    private String platform = "";
    private String wxFlag = "";
    private String pcFlag = "";
    private String otherFlag = "";
    private String smallFlag = "";
    private String packageName = "";
    private String rootPath = "";
    private String deviceId = "";
    private String secret = "";
    private boolean mark;

    public void setAppId(String v) { appId = v; }
    public void setChannel(String v) { channel = v; }
    public void setUserId(String v) { userId = v; }
    public void setSid(String v) { sid = v; }
    public void setAppVersion(String v) { appVersion = v; }
    public void setCdnFlag(String v) { cdnFlag = v; }
    public void setAdFlag(String v) { adFlag = v; }
    public void setAiFlag(String v) { aiFlag = v; }
    public void setTokenFlag(String v) { tokenFlag = v; }
    public void setMode(String v) { mode = v; }
    public void setPlatform(String v) { platform = v; }
    public void setWxFlag(String v) { wxFlag = v; }
    public void setPcFlag(String v) { pcFlag = v; }
    public void setOtherFlag(String v) { otherFlag = v; }
    public void setSmallFlag(String v) { smallFlag = v; }
    public void setPackage(String v) { packageName = v; }
    public void setRootPath(String v) { rootPath = v; }
    public void setDeviceId(String v) { deviceId = v; }
    public void setSecret(String v) { secret = v; }
    public void setMark(boolean v) { mark = v; }

    @Override
    public String toString() {
        return "appId=" + appId + "&channel=" + channel + "&userId=" + userId + "&sid=" + sid
                + "&appVersion=" + appVersion + "&platform=" + platform + "&package=" + packageName
                + "&deviceId=" + deviceId;
    }
}
