/*
 * Answers membership and quota questions from flags in SettingsStore, gated on UserSession login,
 * and refreshes those flags from ConsumeInfoApi. refreshMembership either clears the flags for a
 * logged-out user or loads consume info asynchronously. applyMembership then writes the new status
 * and end dates and reports at most one expiry event. markVip upgrades TTSData records for
 * members, optionally saving them through TtsDataDao. Apart from the cached charge list, all state
 * lives in SettingsStore.
 */
package com.my.peiyine.coinpay.callback;

import android.content.Context;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.ConsumeInfoApi;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.ConsumeInfo;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.common.config.RemoteConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会员状态：VIP / SVIP 标志存在 SettingsStore（"1" 为有效），由服务端的会员使用情况（请求 1042 的
 * 剩余天数）刷新。没有登录、没有取到服务端数据时不是会员。
 */
public class UserManager {

    /** 会员状态变化的通知码（HomeActivity 按此弹窗）：VIP 即将到期、SVIP 即将到期、VIP 已过期、SVIP 已过期 */
    public static final int VIP_EXPIRING = 1;
    public static final int SVIP_EXPIRING = 2;
    public static final int VIP_EXPIRED = 3;
    public static final int SVIP_EXPIRED = 4;
    /** 剩余天数不超过它时提醒续费 */
    private static final int EXPIRING_DAYS = 3;

    public interface MembershipListener {
        void onResult(int event, String endTime);
    }

    /**
     * volatile plus the double check in getInstance makes other threads see a fully built
     * instance.
     */
    private static volatile UserManager instance;

    private List<ChargeInfo> charges = new ArrayList<>();

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    // ---- 登录与会员 ----

    public boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isNewUserId() {
        return UserSession.getInstance().isNewUserId();
    }

    /** SVIP 也享有 VIP 权益 */
    public boolean isVip() {
        return isLoggedIn() && ("1".equals(SettingsStore.getInstance().getVipStatus()) || isSvip());
    }

    public boolean isSvip() {
        return isLoggedIn() && "1".equals(SettingsStore.getInstance().getSVipStatus());
    }

    public boolean isVipUser() {
        return isVip();
    }

    public boolean isMember() {
        return isVip();
    }

    /** 付费用户（VIP 或 SVIP） */
    public boolean isPaid() {
        return isVip();
    }

    /** 可以使用会员功能（付费用户），否则界面提示开通 */
    public boolean isBusy() {
        return isPaid();
    }

    /** 还有免费试用次数 */
    public boolean isTrial() {
        // Compares the locally counted free uses with the remote limit: 2 used against a limit of
        // 3 is still a trial.
        return SettingsStore.getInstance().getFreeNum() < RemoteConfig.getInstance().getTakePictureFreeTime();
    }

    /** AI 写作次数上限；-1 表示未登录，次数在本地计数 */
    public int getAiLimit() {
        if (!isLoggedIn()) {
            return -1;
        }
        return SettingsStore.getInstance().getAIWriteLimit();
    }

    /** 伪原创剩余次数；-1 表示未登录，次数在本地计数 */
    public int getRemainCount() {
        if (!isLoggedIn()) {
            return -1;
        }
        // Clamped at zero, so a limit of 10 with 12 used gives 0 rather than -2.
        return Math.max(0, SettingsStore.getInstance().getSeniorLimit() - SettingsStore.getInstance().getSeniorNum());
    }

    /** 从服务端刷新会员状态 */
    public void onRefresh(String from) {
        refreshMembership(null, null);
    }

    /**
     * 取会员使用情况（1042）并更新 SettingsStore 里的 VIP/SVIP 标志与到期日；listener 收到到期提醒或过期通知。
     * 未登录时清除会员标志。刷新结束（成功或服务端报错）后运行 onDone。
     */
    public void refreshMembership(final MembershipListener listener, final Runnable onDone) {
        Context context = MyApplication.getInstance();
        // Without an application context nothing runs, not even onDone.
        if (context == null) {
            return;
        }
        if (!isLoggedIn()) {
            clearMembership();
            if (onDone != null) {
                // onDone runs synchronously here; on the logged-in path it runs later from the API
                // callback.
                onDone.run();
            }
            return;
        }
        new ConsumeInfoApi(context).loadConsumeInfo(new ConsumeInfoApi.ConsumeInfoCallback() {
            @Override
            public void onFailed(String msg) {
                // On failure the stored flags stay as they were.
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onConsumeInfo(ConsumeInfo consumeInfo) {
                applyMembership(consumeInfo, listener);
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    private void applyMembership(ConsumeInfo info, MembershipListener listener) {
        SettingsStore store = SettingsStore.getInstance();
        int vipDays = parse(info.getVipDays());
        int svipDays = parse(info.getsVipDays());
        // The old flags and end dates are read before being overwritten, so a lost membership can
        // be detected and reported with its previous end date.
        boolean wasVip = "1".equals(store.getVipStatus());
        boolean wasSvip = "1".equals(store.getSVipStatus());
        String oldVipEnd = store.getVipEndTime();
        String oldSvipEnd = store.getSVipEndTime();

        store.setVipStatus(vipDays > 0 ? "1" : "0");
        store.setSVipStatus(svipDays > 0 ? "1" : "0");
        // End dates are written only for active memberships, so an expired one keeps its last
        // date.
        if (vipDays > 0) {
            store.setVipEndTime(endDate(vipDays));
        }
        if (svipDays > 0) {
            store.setSVipEndTime(endDate(svipDays));
        }
        if (listener == null) {
            return;
        }
        // Only the first match is reported per refresh, in the order SVIP expired, VIP expired,
        // SVIP expiring, VIP expiring. For example, a former SVIP with 0 SVIP days and 2 VIP days
        // gets only SVIP_EXPIRED.
        if (wasSvip && svipDays <= 0) {
            listener.onResult(SVIP_EXPIRED, oldSvipEnd);
        } else if (wasVip && vipDays <= 0) {
            listener.onResult(VIP_EXPIRED, oldVipEnd);
        } else if (svipDays > 0 && svipDays <= EXPIRING_DAYS) {
            listener.onResult(SVIP_EXPIRING, store.getSVipEndTime());
        } else if (vipDays > 0 && vipDays <= EXPIRING_DAYS) {
            listener.onResult(VIP_EXPIRING, store.getVipEndTime());
        }
    }

    /** 退出登录后不再是会员 */
    public void clearMembership() {
        SettingsStore.getInstance().setVipStatus("0");
        SettingsStore.getInstance().setSVipStatus("0");
    }

    private static int parse(String days) {
        try {
            // Null, blank or non-numeric days count as 0, meaning not a member; " 5 " parses as 5.
            return Integer.parseInt(days.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String endDate(int days) {
        // 24L forces long arithmetic: 30 days adds 2,592,000,000 ms, which is beyond int range.
        long end = System.currentTimeMillis() + days * 24L * 3600L * 1000L;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end));
    }

    // ---- 作品的会员标记 ----

    /** 多人配音页共用的作品数据；会员做的作品按会员作品处理 */
    public void setTtsData(TTSData data) {
        markVip(data, false);
    }

    /** 导出前：会员的作品改为会员作品（免金币导出）并保存 */
    public void showVipGuide(TTSData data) {
        markVip(data, true);
    }

    /** 列表里的非会员作品：用户已是会员时改为会员作品并保存 */
    public void addToList(TTSData data) {
        markVip(data, true);
    }

    private void markVip(TTSData data, boolean save) {
        // Only upgrades: a null record, one already marked, or a non-member user leaves it
        // untouched.
        if (data == null || data.isVip || !isVip()) {
            return;
        }
        data.isVip = true;
        Context context = MyApplication.getInstance();
        // Saved only when requested and ID is not 0; otherwise only the in-memory flag changes.
        if (save && context != null && data.ID != 0) {
            TtsDataDao.getInstance(context).update(data);
        }
    }

    // ---- 充值套餐缓存 ----

    public void saveCharges(List<ChargeInfo> list) {
        // The caller's list is copied so later changes to it do not alter the cache; null becomes
        // empty.
        charges = list == null ? new ArrayList<ChargeInfo>() : new ArrayList<>(list);
    }

    public void setUserList(List<ChargeInfo> list) {
        saveCharges(list);
    }

    public List<ChargeInfo> getCharges() {
        // Returns the cached list itself, so a caller that modifies it changes the cache.
        return charges;
    }

    public List<ChargeInfo> getChargeList() {
        return getCharges();
    }
}
