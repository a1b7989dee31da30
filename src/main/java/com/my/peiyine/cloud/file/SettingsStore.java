/*
 * Persists app-wide settings as key/value pairs: voice selection, playback volumes, background
 * music, VIP/SVIP quota values and several content version numbers. Callers reach them through one
 * lazily created singleton. Most accessors use the private SharedPreferences file opened in the
 * constructor. Each write uses its own editor and a synchronous commit, and each read sits behind
 * a contains check, so an absent key yields the method's own default. A second group of keys goes
 * through PrefsHelper instead. Voice lists are stored as Gson JSON strings and rebuilt into bean
 * lists on read, and most accessors swallow exceptions, so a failed read returns the default and a
 * failed write keeps the old value.
 */
package com.my.peiyine.cloud.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.VoicePerson;
import com.my.utils.strings.StringUtil;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * General settings store
 */
public class SettingsStore {
    /**
     * Holds the object that getInstance passes in; every PrefsHelper call receives it as its
     * Context.
     */
    private Context context;

    /**
     * Created on the first getInstance call and never reset, so all callers share one instance and
     * one preferences handle.
     */
    private static SettingsStore instance;

    /**
     * Opened once in the constructor in MODE_PRIVATE. Every direct get/put in this class uses it,
     * while keys handled by PrefsHelper do not, so a key must be read back through the same path
     * that wrote it.
     */
    private SharedPreferences preferences;

    /**
     * Private so that instances come only from getInstance.
     */
    private SettingsStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(
                "iflytts", Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized, so two threads making the first call cannot each build an
     * instance and end up holding different preference handles.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Returns the stored string, or "0" when the key is absent or the read throws, for example a
     * ClassCastException if the key holds a non-string value.
     */
    public String getIsToday() {

        try {
            if (preferences.contains("isToday")) {
                return preferences.getString("isToday", "0");
            }
        } catch (Exception e) {
        }

        return "0";
    }

    public void setRealAnchorDetailVersion(int realAnchorDetailVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("RealAnchorDetailVersion", realAnchorDetailVersion);
            // commit writes to disk synchronously on the calling thread. Its boolean result is
            // ignored and any exception is swallowed, so the caller cannot tell whether the value
            // was saved. The same pattern repeats in the setters below.
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to the built-in default name when the key is absent or the read throws.
     */
    public String getVoicePersonName() {
        String retStr = "";

        try {
            if (preferences.contains("VoicePersonName")) {
                retStr = preferences.getString("VoicePersonName", "解说小帅");
            } else {
                retStr = "解说小帅";
            }
        } catch (Exception e) {
            retStr = "解说小帅";
        }

        // When the result equals the built-in default, whether stored or defaulted,
        // AnchorManager's isSiJiaEnable is false and at least one anchor is loaded, the first
        // anchor's name is returned instead. A user who explicitly saved the default name gets the
        // first anchor's name in that state too.
        if (retStr.equals("解说小帅") && (!AnchorManager.instance().isSiJiaEnable) && AnchorManager.instance().getAnchors().size() > 0) {
            // getVoicePersonId swaps its default for this same first anchor's id under the same
            // condition, so the name and id stay on one anchor. Change both together.
            retStr = ((Anchor) AnchorManager.instance().getAnchors().get(0)).getDetail().getAnchor().getName();
        }

        return retStr;
    }

    public void setBackgroundMusicVersion(int aliyunModelVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("BackgroundMusicVersion", aliyunModelVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setFeedBackUrl(String feedBackUrl) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("FeedBackUrl", feedBackUrl);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 unless isVoiceEmotion is true and a position was stored. Turning emotion off
     * therefore hides the saved position without erasing it, and turning it back on brings the old
     * position back.
     */
    public int getVoiceEmotionPosition() {
        int strInt = -1;

        if (isVoiceEmotion()) {
            try {
                if (preferences.contains("VoiceEmotionPosition")) {
                    strInt = preferences.getInt("VoiceEmotionPosition", -1);
                }
            } catch (Exception e) {
            }
        }

        return strInt;
    }

    public void setSVipStatus(String SVipStatus) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("SVipStatus", SVipStatus);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setIsShowText(String isShowText) {
        // When StringUtil.是空或sgin和null is true for the argument, "0" is stored instead of the
        // argument.
        if (StringUtil.是空或sgin和null(isShowText)) {
            isShowText = "0";
        }
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("IsShowText", isShowText);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setConsumeNum(int consumeNum) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("consume_num", consumeNum);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void markEditTipShown() {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("edittip_hasshow", true);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to 0 when the key is absent; setCharacterPackageVersion writes the same key.
     */
    public int getCharacterPackageVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("characterPackageVersion")) {
                strInt = preferences.getInt("characterPackageVersion", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public void setOriginalNum(String originalNum) {
        // Goes through PrefsHelper rather than preferences, so this key must also be read through
        // PrefsHelper.
        PrefsHelper.put(context, "OriginalNum", originalNum);
    }

    public boolean isShowFeedBack() {
        // The (boolean) cast unboxes whatever PrefsHelper returns; the false default covers a key
        // that was never set.
        return (boolean) PrefsHelper.get(context, "IsShowFeedBack", false);
    }

    public boolean isSVipVoicePerson() {
        boolean strBool = false;

        try {
            if (preferences.contains("IsSVipVoicePerson")) {
                strBool = preferences.getBoolean("IsSVipVoicePerson", false);
            }
        } catch (Exception e) {
        }

        return strBool;
    }

    /**
     * Returns "" when the key is absent, not "0". The getString fallback "0" only applies after
     * contains has already reported the key present. getVipDays and getUpSVipMonth behave the same
     * way.
     */
    public String getSVipDays() {
        String strInt = "";

        try {
            if (preferences.contains("SVipDays")) {
                strInt = preferences.getString("SVipDays", "0");
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    /**
     * Defaults to 1, unlike the other version getters here, which default to 0.
     */
    public int getAnchorDetailVersion() {
        int strInt = 1;

        try {
            if (preferences.contains("AnchorDetailVersion")) {
                strInt = preferences.getInt("AnchorDetailVersion", 1);
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public void setAIWriteLimit(String AIWriteLimit) {
        if (StringUtil.是空或sgin和null(AIWriteLimit)) {
            // An empty-style value becomes Integer.MAX_VALUE as a string, "2147483647", which
            // getAIWriteLimit parses back exactly because it still fits in an int.
            AIWriteLimit = String.valueOf(Integer.MAX_VALUE);
        }
        PrefsHelper.put(context, "AIWriteLimit", AIWriteLimit);
    }

    public void setIsToday(String isToday) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("isToday", isToday);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public int getSeniorNum() {
        // setSeniorNum stores a String and this method parses it. A non-numeric stored value makes
        // Integer.parseInt throw NumberFormatException straight to the caller, because nothing
        // here catches it.
        return Integer.parseInt((String) PrefsHelper.get(context, "SeniorNum", "0"));
    }

    public int getBackgroundMusicVersion() {
        int aliyunModelVersion = 0;

        try {
            if (preferences.contains("BackgroundMusicVersion")) {
                aliyunModelVersion = preferences.getInt("BackgroundMusicVersion", 0);
            }
        } catch (Exception e) {
        }

        return aliyunModelVersion;
    }

    /**
     * Returns "" when no degree was saved; setVoiceDegree writes the same key.
     */
    public String getVoiceDegree() {
        String degree = "";

        try {
            if (preferences.contains("VoiceDegree")) {
                degree = String.valueOf(preferences.getString("VoiceDegree", ""));
            }
        } catch (Exception e) {
        }

        return degree;
    }

    public void clearVoiceList() {
        // After removal, the next getVoiceList2 call rebuilds its built-in default list.
        PrefsHelper.remove(context, "VoiceList2");
    }

    public int getRealAnchorDetailVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("RealAnchorDetailVersion")) {
                strInt = preferences.getInt("RealAnchorDetailVersion", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public String getBackgroundMusicName() {
        // The default comes from the R.string.empty resource and is resolved on every call, so it
        // follows the current locale's string.
        String aliyunModelName = MyApplication.getInstance().getString(R.string.empty);

        try {
            if (preferences.contains("BackgroundMusicName")) {
                aliyunModelName = preferences.getString("BackgroundMusicName", aliyunModelName);
            }
        } catch (Exception e) {
        }


        return aliyunModelName;
    }

    /**
     * Stored by setUpSVipMonth as a decimal string capped at 99; returns "" when the key is
     * absent.
     */
    public String getUpSVipMonth() {
        String strInt = "";

        try {
            if (preferences.contains("UpSVipMonth")) {
                strInt = preferences.getString("UpSVipMonth", "0");
            }
        } catch (Exception e) {
        }

        return strInt;
    }


    /**
     * Defaults to true, so auto-save is on until setIsAutoSaveDraftEnable(false) is called.
     */
    public boolean isAutoSaveDraftEnable() {
        boolean isAutoSaveDraft = true;

        try {
            if (preferences.contains("IsAutoSaveDraftEnable")) {
                isAutoSaveDraft = preferences.getBoolean("IsAutoSaveDraftEnable", true);
            }
        } catch (Exception e) {
        }

        return isAutoSaveDraft;
    }

    public String getVipStatus() {
        String strInt = "";

        try {
            if (preferences.contains("VipStatus")) {
                strInt = preferences.getString("VipStatus", "");
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public void setVideoSamplesVersion(int videoSamplesVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("VideoSamplesVersion", videoSamplesVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to "zh" when no language was saved.
     */
    public String getVoiceLanguage() {
        String retStr = "zh";

        try {
            if (preferences.contains("VoiceLanguage")) {
                retStr = String.valueOf(preferences.getString("VoiceLanguage", "zh"));
            }
        } catch (Exception e) {
        }

        return retStr;
    }

    public int getRecordSamplesVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("RecordSamplesVersion")) {
                strInt = preferences.getInt("RecordSamplesVersion", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }


    public void setSVipTextNumMonth(String userToken) {
        // Same "0" substitution as the other quota setters; the key is written through
        // PrefsHelper, not preferences.
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }
        PrefsHelper.put(context, "sviptextnumMonth", userToken);
    }

    public String getSVipEndTime() {
        String strInt = "";

        try {
            if (preferences.contains("SVipEndTime")) {
                strInt = preferences.getString("SVipEndTime", "");
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public void setVipEndTime(String VipEndTime) {//过期时间
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VipEndTime", VipEndTime);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setFreeTextSize(String userToken) {
        // getFreeTextSize reads this key back with "0" as its default, so clearing the value and
        // never setting it give the same result.
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("FreeTextSize", userToken);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public int getSeniorLimit() {

        // Same parsing as getSeniorNum. A value saved as empty-style by setSeniorLimit reads back
        // as 2147483647, while a never-set key reads back as 0.
        return Integer.parseInt((String) PrefsHelper.get(context, "SeniorLimit", "0"));
    }

    /**
     * Defaults to false, so background music stays off until setIsBackgroundMusic(true) is called.
     */
    public boolean isBackgroundMusic() {
        boolean isLogin = false;

        try {
            if (preferences.contains("IsBackgroundMusic")) {
                isLogin = preferences.getBoolean("IsBackgroundMusic", false);
            }
        } catch (Exception e) {
        }

        return isLogin;
    }

    public void setBackgroundMusicUrl(String BackgroundMusicUrl) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("BackgroundMusicUrl", BackgroundMusicUrl);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public int getTextSamplesVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("TextSamplesVersion")) {
                strInt = preferences.getInt("TextSamplesVersion", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }


    public void setVipDays(String userToken) {
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VipDays", userToken);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setVoiceDegree(String degree) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VoiceDegree", degree);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Read with getInt, so it must have been written by setConsumeNum's putInt. A string under
     * this key would throw inside the try and yield 0.
     */
    public int getConsumeNum() {
        int retInt = 0;

        try {
            if (preferences.contains("consume_num")) {
                retInt = preferences.getInt("consume_num", 0);
            }
        } catch (Exception e) {
        }

        return retInt;
    }

    public void setBackgroundMusicPath(String BackgroundMusicPath) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("BackgroundMusicPath", BackgroundMusicPath);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setIsAutoSaveDraftEnable(boolean isAutoSaveDraft) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("IsAutoSaveDraftEnable", isAutoSaveDraft);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The boolean is stored under ISShowNextTip; isShowNextTip reads it back with a default of
     * true.
     */
    public void setISShowNextTip(boolean isReadProtocol) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("ISShowNextTip", isReadProtocol);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public int getAIWriteNum() {
        // Parses the string that setAIWriteNum stores. A null or non-numeric stored value throws
        // to the caller.
        return Integer.parseInt((String) PrefsHelper.get(context, "AIWriteNum", "0"));
    }

    public int getAnchorTypeDetailVersion() {
        // The (int) cast unboxes PrefsHelper's Object, so setAnchorTypeDetailVersion must keep
        // storing an int. The default of 1 matches getAnchorDetailVersion.
        return (int) PrefsHelper.get(context, "AnchorTypeDetailVersion", 1);
    }

    public String getVoiceEmotion() {
        String retStr = "";

        try {
            if (preferences.contains("VoiceEmotion")) {
                retStr = String.valueOf(preferences.getString("VoiceEmotion", ""));
            }
        } catch (Exception e) {
        }

        return retStr;
    }

    public void setVoiceLanguage(String language) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VoiceLanguage", language);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public String getVipTextNum() {
        String strInt = "0";

        try {
            if (preferences.contains("viptextnum")) {
                strInt = preferences.getString("viptextnum", "0");
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    /**
     * A never-set limit reads as 0, but setAIWriteLimit turns an empty-style input into
     * 2147483647. Callers see different limits for "unset" and "cleared".
     */
    public int getAIWriteLimit() {
        return Integer.parseInt((String) PrefsHelper.get(context, "AIWriteLimit", "0"));
    }


    public String getVipDays() {
        String strInt = "";

        try {
            if (preferences.contains("VipDays")) {
                strInt = preferences.getString("VipDays", "0");
            }
        } catch (Exception e) {

        }

        return strInt;
    }


    /**
     * Defaults to 0.5f. No range is enforced here or in setBackgroundMusicVolume, so whatever
     * float was saved comes back unchanged.
     */
    public float getBackgroundMusicVolume() {
        float volume = 0.5f;

        try {
            if (preferences.contains("BackgroundMusicVolume")) {
                volume = preferences.getFloat("BackgroundMusicVolume", 0.5f);
            }
        } catch (Exception e) {
        }

        return volume;
    }

    public void setOriginalLimit(String OriginalLimit) {
        // Same Integer.MAX_VALUE substitution as setAIWriteLimit and setSeniorLimit.
        if (StringUtil.是空或sgin和null(OriginalLimit)) {
            OriginalLimit = String.valueOf(Integer.MAX_VALUE);
        }
        PrefsHelper.put(context, "OriginalLimit", OriginalLimit);
    }

    public String getIsSrt() {
        // Read via PrefsHelper with a "0" default; setIsSrt writes the same key through the same
        // helper.
        return (String) PrefsHelper.get(context, "isSrt", "0");
    }

    public String getSVipStatus() {
        String strInt = "";

        try {
            if (preferences.contains("SVipStatus")) {
                strInt = preferences.getString("SVipStatus", "");
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    /**
     * Reads the isRetainToday key that setIsRetainToday writes, defaulting to "0".
     */
    public String getVoiceTempDummy() {
        String strInt = "0";

        try {
            if (preferences.contains("isRetainToday")) {
                strInt = preferences.getString("isRetainToday", "0");
            }
        } catch (Exception e) {
        }

        return strInt;
    }


    public void setIsClipboardEnable(boolean isClipboardEnable) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("IsClipboardEnable", isClipboardEnable);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public String getBackgroundMusicUrl() {
        String retStr = "";

        try {
            if (preferences.contains("BackgroundMusicUrl")) {
                retStr = preferences.getString("BackgroundMusicUrl", "");
            }
        } catch (Exception e) {
        }

        return retStr;
    }


    public void setAIWriteNum(String AIWriteNum) {
        PrefsHelper.put(context, "AIWriteNum", AIWriteNum);
    }

    public void setVoiceSpeed(int speed) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("VoiceSpeed", speed);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public String getFreeTextNum() {
        // Unlike most getters here, this has no contains check or try. An absent key still gives
        // "0", but a non-string value under the key throws to the caller.
        return preferences.getString("FreeTextNum", "0");
    }

    public String getFreeTextSize() {
        return preferences.getString("FreeTextSize", "0");
    }

    public String getVipTextSize() {
        String strInt = "0";

        try {
            if (preferences.contains("VipTextSize")) {
                strInt = preferences.getString("VipTextSize", "0");
            }
        } catch (Exception e) {

        }

        return strInt;
    }


    public void setBackgroundMusicName(String BackgroundMusicName) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("BackgroundMusicName", BackgroundMusicName);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public List<VoicePerson> getMultiVoiceList() {
        String result;
        // The "[]" default makes Gson return an empty list when nothing was saved.
        result = (String) PrefsHelper.get(context, "MultiVoiceList", "[]");
        Gson gson = new Gson();
        // Gson builds an ArrayList for a List target, which this assignment relies on. Malformed
        // stored JSON throws JsonSyntaxException to the caller.
        ArrayList<VoicePerson> voiceList = gson.fromJson(result, new TypeToken<List<VoicePerson>>() {
        }.getType());
        return voiceList;
    }

    public String getFeedBackUrl() {
        String retStr = "";

        try {
            if (preferences.contains("FeedBackUrl")) {
                retStr = preferences.getString("FeedBackUrl", "");
            }
        } catch (Exception e) {
        }

        return retStr;
    }

    public void setTextSamplesVersion(int textSamplesVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("TextSamplesVersion", textSamplesVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setIsSVipVoicePerson(String isSVipVoicePerson) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            // Stores true only when the string is exactly "1": "true" or "01" store false. A null
            // argument throws inside the try, so nothing is written and the previous flag stays.
            prefsEdit.putBoolean("IsSVipVoicePerson", isSVipVoicePerson.equals("1"));
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setIsShowFeedBack(boolean IsShowFeedBack) {
        PrefsHelper.put(context, "IsShowFeedBack", IsShowFeedBack);
    }

    /**
     * Defaults to 0.5f, mirroring getBackgroundMusicVolume, and is stored independently of it.
     */
    public float getTextVolume() {
        float volume = 0.5f;

        try {
            if (preferences.contains("TextVolume")) {
                volume = preferences.getFloat("TextVolume", 0.5f);
            }
        } catch (Exception e) {
        }

        return volume;
    }


    public void setVipStatus(String vipStatus) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VipStatus", vipStatus);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public int getRechargeVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("rechargeVersion")) {
                strInt = preferences.getInt("rechargeVersion", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public void setVoiceList4(List<AnchorDetail.AnchorBean> list) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            // The list is stored as one JSON string. If serialization fails, the message is logged
            // and the previously stored list stays in place.
            PrefsHelper.put(context, "VoiceList4", json);
        } catch (Exception e) {
            DebugLogger.log(e.getMessage());
        }
    }

    public void setCharacterPackageVersion(int cateVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("characterPackageVersion", cateVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setVoiceEmotion(String voiceEmotion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VoiceEmotion", voiceEmotion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public String getBackgroundMusicPath() {
        String retStr = "";

        try {
            if (preferences.contains("BackgroundMusicPath")) {
                retStr = preferences.getString("BackgroundMusicPath", "");
            }
        } catch (Exception e) {
        }

        return retStr;
    }

    public void setSVipEndTime(String SVipEndTime) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("SVipEndTime", SVipEndTime);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public String getVoicePersonId() {
        String retStr = "";

        try {
            if (preferences.contains("VoicePersonId")) {
                // Falls back to the built-in default id when the key is absent or the read throws.
                retStr = preferences.getString("VoicePersonId", "hs_BV437_streaming");
            } else {
                retStr = "hs_BV437_streaming";
            }
        } catch (Exception e) {
            retStr = "hs_BV437_streaming";
        }

        // As in getVoicePersonName, the default id, including one the user explicitly saved, is
        // replaced by the first loaded anchor's id when isSiJiaEnable is false and anchors exist.
        if (retStr.equals("hs_BV437_streaming") && (!AnchorManager.instance().isSiJiaEnable) && AnchorManager.instance().getAnchors().size() > 0) {
            retStr = ((Anchor) AnchorManager.instance().getAnchors().get(0)).getDetail().getAnchor().getId();
        }

        return retStr;
    }

    public void setSeniorLimit(String SeniorLimit) {
        // Empty-style input becomes "2147483647", which getSeniorLimit parses back as
        // Integer.MAX_VALUE.
        if (StringUtil.是空或sgin和null(SeniorLimit)) {
            SeniorLimit = String.valueOf(Integer.MAX_VALUE);
        }
        PrefsHelper.put(context, "SeniorLimit", SeniorLimit);
    }

    public void setVoicePersonId(String id) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VoicePersonId", id);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setSVipDays(String userToken) {
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("SVipDays", userToken);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public boolean isShowNextTip() {
        boolean retBool = true;

        try {
            if (preferences.contains("ISShowNextTip")) {
                retBool = preferences.getBoolean("ISShowNextTip", true);
            }
        } catch (Exception e) {
        }

        return retBool;
    }

    public int getFreeNum() {
        // The (int) cast unboxes the helper's Object, so setFreeNum must keep storing an int; the
        // default is 0.
        return (int) PrefsHelper.get(context, "freeNum", 0);
    }

    /**
     * Gates getVoiceEmotionPosition: while this is false, that getter returns -1 whatever position
     * is stored.
     */
    public boolean isVoiceEmotion() {
        boolean retBool = false;

        try {
            if (preferences.contains("IsVoiceEmotion")) {
                retBool = preferences.getBoolean("IsVoiceEmotion", false);
            }
        } catch (Exception e) {
        }

        return retBool;
    }

    public List<AnchorDetail.AnchorBean> getVoiceList4() {
        List<AnchorDetail.AnchorBean> list = new ArrayList<>();
        // Until setVoiceList4 saves a list, the built-in JSON with four voice entries is used as
        // the source.
        String result = (String) PrefsHelper.get(context, "VoiceList4", "[{\"id\":\"hs2_zh_male_silang\",\"issvip\":\"1\",\"issrt\":\"0\",\"lg\":\"zh_en\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"四郎\",\"url\":\"https://audio-cdn.example/audio/voicepersion/hs2_zh_male_silang_i.mp3\"},{\"id\":\"hs_BV437_streaming\",\"issvip\":\"1\",\"issrt\":\"0\",\"lg\":\"zh\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"解说小帅\",\"url\":\"https://audio-cdn.example/audio/voicepersion/hs_BV437_streaming_i.mp3\"},{\"id\":\"soft_zh-cn-YunzeNeural\",\"issvip\":\"1\",\"issrt\":\"1\",\"lg\":\"zh\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"1\",\"name\":\"麦克阿瑟\",\"url\":\"https://audio-cdn.example/audio/voicepersion/soft_zh-cn-YunzeNeural_ia.mp3?id\\u003d1\"},{\"id\":\"hs2_zh_male_sunwukong_clone2\",\"issvip\":\"1\",\"issrt\":\"0\",\"lg\":\"zh\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"孙悟空\",\"url\":\"https://audio-cdn.example/audio/voicepersion/hs2_zh_male_sunwukong_clone2_i.mp3\"}]");

        Gson gson = new Gson();
        // Each array element is converted to an AnchorBean on its own. Stored text that is
        // malformed or not a JSON array throws out of this method, because nothing here catches
        // it.
        for (JsonElement jsonElement : new JsonParser().parse(result).getAsJsonArray()) {
            list.add(gson.fromJson(jsonElement, AnchorDetail.AnchorBean.class));
        }
        return list;
    }



    /**
     * The speed is stored as an int but returned as a decimal string: setVoiceSpeed(70) reads back
     * as "70", and an unset speed gives "50".
     */
    public String getVoiceSpeed() {
        String strInt = "50";

        try {
            if (preferences.contains("VoiceSpeed")) {
                strInt = String.valueOf(preferences.getInt("VoiceSpeed", 50));
            }
        } catch (Exception e) {
        }

        return strInt;
    }

    public void setVipTextNum(String userToken) {
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("viptextnum", userToken);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setVipTextSize(String userToken) {
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VipTextSize", userToken);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public int getVideoSamplesVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("VideoSamplesVersion")) {
                strInt = preferences.getInt("VideoSamplesVersion", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }


    public void setBackgroundMusicVolume(float volume) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putFloat("BackgroundMusicVolume", volume);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setVipTextNumMonth(String userToken) {
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }
        // Uses PrefsHelper under viptextnumMonth, separate from the viptextnum key that
        // setVipTextNum writes directly to preferences.
        PrefsHelper.put(context, "viptextnumMonth", userToken);
    }

    public void setUpSVipMonth(String MonthNum) {//拥有超级VIP的月数
        // Parsing happens before the try block, so a non-numeric or null MonthNum throws
        // NumberFormatException to the caller and nothing is saved.
        int retInt = Integer.parseInt(MonthNum);

        // Values are capped from above only. "150" is saved as "99", while "-3" is saved unchanged
        // as "-3".
        if (retInt > 99) {
            retInt = 99;
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            // The int is turned back into a string so that getUpSVipMonth's getString reads it
            // without a type mismatch.
            prefsEdit.putString("UpSVipMonth", retInt + "");
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setSeniorNum(String SeniorNum) {
        PrefsHelper.put(context, "SeniorNum", SeniorNum);
    }

    public void setRecordSamplesVersion(int recordSamplesVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("RecordSamplesVersion", recordSamplesVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public String getVipEndTime() {
        String strInt = "";

        try {
            if (preferences.contains("VipEndTime")) {
                strInt = preferences.getString("VipEndTime", "");
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    /**
     * The position is saved regardless of the emotion flag; getVoiceEmotionPosition applies the
     * flag on read.
     */
    public void setVoiceEmotionPosition(int position) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("VoiceEmotionPosition", position);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setRealVideoUrl(String realVideoUrl) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("RealVideoUrl", realVideoUrl);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Written under isRetainToday and read back by getVoiceTempDummy.
     */
    public void setIsRetainToday(String isRetainToday) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("isRetainToday", isRetainToday);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public List<AnchorDetail.AnchorBean> getVoiceList2() {
        List<AnchorDetail.AnchorBean> list = new ArrayList<>();
        // Until setVoiceList2 saves a list or after clearVoiceList removes it, the built-in JSON
        // with five voice entries is used as the source.
        String result = (String) PrefsHelper.get(context, "VoiceList2", "[{\"id\":\"al_sijia\",\"issvip\":\"0\",\"lg\":\"zh_en\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"思佳\",\"url\":\"http://voice-cdn.example/audio/voicepersion/al_sijia_i_1.mp3\"},{\"id\":\"tx_101004\",\"issvip\":\"0\",\"lg\":\"cn\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"智云\",\"url\":\"http://voice-cdn.example/audio/voicepersion/tx_101004_i.mp3\"},{\"id\":\"al_sijing\",\"issvip\":\"0\",\"lg\":\"zh\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"思婧\",\"url\":\"http://voice-cdn.example/audio/voicepersion/al_sijing_i.mp3\"},{\"id\":\"soft_zh-CN-YunxiNeural\",\"issvip\":\"1\",\"lg\":\"zh\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"在宇\",\"url\":\"https:\\/\\/voice-cdn.example\\/audio\\/voicepersion\\/soft_zh-CN-YunxiNeural_i.mp3\"},{\"id\":\"soft_zh-CN-YunxiNeural\",\"issvip\":\"1\",\"lg\":\"zh\",\"degree\":\"0\",\"style\":\"0\",\"isEmotion\":\"0\",\"name\":\"齐光\",\"url\":\"https://voice-cdn.example/audio/voicepersion/soft_zh-CN-YunxiNeural_i.mp3\"}]");

        Gson gson = new Gson();
        // Parsed element by element as in getVoiceList4, so the same exceptions escape on
        // malformed stored text.
        for (JsonElement jsonElement : new JsonParser().parse(result).getAsJsonArray()) {
            list.add(gson.fromJson(jsonElement, AnchorDetail.AnchorBean.class));
        }
        return list;
    }


    public void setIsVoiceEmotion(boolean isVoiceEmotion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("IsVoiceEmotion", isVoiceEmotion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setFreeNum(int freeNum) {
        PrefsHelper.put(context, "freeNum", freeNum);
    }

    public boolean isClipboardEnable() {
        // On API level 29 and above the method returns false without reading the stored flag, so
        // setIsClipboardEnable has no visible effect there.
        if (Build.VERSION.SDK_INT >= 29) {
            return false;
        }
        // Below API 29 the flag defaults to true when it was never saved.
        boolean isClipboardEnable = true;

        try {
            if (preferences.contains("IsClipboardEnable")) {
                isClipboardEnable = preferences.getBoolean("IsClipboardEnable", true);
            }
        } catch (Exception e) {
        }

        return isClipboardEnable;
    }

    /**
     * Reads the cate_version key with a default of 0.
     */
    public int getCateVersion() {
        int strInt = 0;

        try {
            if (preferences.contains("cate_version")) {
                strInt = preferences.getInt("cate_version", 0);
            }
        } catch (Exception e) {

        }

        return strInt;
    }

    public void setIsDelAds(boolean IsDelAds) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("IsDelAds", IsDelAds);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setTextVolume(float volume) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putFloat("TextVolume", volume);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setIsBackgroundMusic(boolean isBackgroundMusic) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putBoolean("IsBackgroundMusic", isBackgroundMusic);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setVoicePersonName(String name) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("VoicePersonName", name);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setAnchorTypeDetailVersion(int anchorTypeDetailVersion) {
        PrefsHelper.put(context, "AnchorTypeDetailVersion", anchorTypeDetailVersion);
    }

    public void setRechargeVersion(int rechargeVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("rechargeVersion", rechargeVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setIsSrt(String isSrt) {
        // Empty-style input is saved as "0", the same value getIsSrt returns for a missing key.
        if (StringUtil.是空或sgin和null(isSrt)) {
            isSrt = "0";
        }
        PrefsHelper.put(context, "isSrt", isSrt);
    }

    public void setMultiVoiceList(List<VoicePerson> list) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            // On a serialization failure, the message is logged and the old MultiVoiceList string
            // is kept.
            PrefsHelper.put(context, "MultiVoiceList", json);
        } catch (Exception e) {
            DebugLogger.log(e.getMessage());
        }
    }

    public void setAnchorDetailVersion(int anchorDetailVersion) {
        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putInt("AnchorDetailVersion", anchorDetailVersion);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setFreeTextNum(String userToken) {
        if (StringUtil.是空或sgin和null(userToken)) {
            userToken = "0";
        }

        try {
            SharedPreferences.Editor prefsEdit = preferences.edit();
            prefsEdit.putString("FreeTextNum", userToken);
            prefsEdit.commit();
        } catch (Exception e) {
        }
    }

    public void setVoiceList2(List<AnchorDetail.AnchorBean> list) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(list);
            PrefsHelper.put(context, "VoiceList2", json);
        } catch (Exception e) {
            DebugLogger.log(e.getMessage());
        }
    }

    public void removeMultiVoiceList() {
        // After removal, getMultiVoiceList falls back to "[]" and returns an empty list.
        PrefsHelper.remove(context, "MultiVoiceList");
    }

    public String getSignDate() {
        // No contains check or try here: an absent key gives "", and a wrongly typed value throws
        // to the caller.
        return preferences.getString("SignDate", "");
    }

    public void setSignDate(String signDate) {
        // This chained edit and commit has no try block, so unlike the older setters any exception
        // reaches the caller. The same holds for the setters that follow.
        preferences.edit().putString("SignDate", signDate).commit();
    }

    public void setLoginFlag(String loginFlag) {
        preferences.edit().putString("LoginFlag", loginFlag).commit();
    }

    public void setVipValid(boolean vipValid) {
        preferences.edit().putBoolean("VipValid", vipValid).commit();
    }

    public void setCustomAnchor(boolean customAnchor) {
        preferences.edit().putBoolean("CustomAnchor", customAnchor).commit();
    }

    public void setUsedCount(int usedCount) {
        preferences.edit().putInt("UsedCount", usedCount).commit();
    }

    public void setUsedDuration(int usedDuration) {
        preferences.edit().putInt("UsedDuration", usedDuration).commit();
    }

}
