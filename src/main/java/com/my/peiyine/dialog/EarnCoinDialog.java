/*
 * Shows this week's check-in grid and performs the daily check-in. onCreate builds the grid and
 * calls refresh, which rebuilds the seven day states from the stored date list. sign requires a
 * login and asks CoinRewarder for the coins. On success it appends today to that list, stores it
 * and refreshes again. The stored list, keyed per user, is the only source of which days count as
 * signed.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.CoinRewarder;
import com.my.peiyine.bl.bizinterface.model.SignInfos;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.ui.adapter.SignAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 赚金币：本周（周一到周日）的签到情况和每日签到。签到通过 1031 领取金币，
 * 签到日期按用户记在配置 "EarnCoinSignDates" + 用户 id（逗号分隔）和 SettingsStore 的签到日期里。
 */
public class EarnCoinDialog extends Dialog {
    /** 每次签到领取的金币 */
    private static final int SIGN_COINS = 10;
    private static final String KEY_SIGN_DATES = "EarnCoinSignDates";

    private final Activity activity;
    private SignAdapter signAdapter;
    private TextView sureTv;
    /**
     * Produces sortable yyyy-MM-dd strings, so comparing two of them as strings orders them by
     * date; it is used only on the main thread.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public EarnCoinDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_earn_coin);
        GridView signGv = findViewById(R.id.m_sign_gv);
        sureTv = findViewById(R.id.m_sure_tv);
        signAdapter = new SignAdapter(activity);
        signGv.setAdapter(signAdapter);
        findViewById(R.id.m_close_iv).setOnClickListener(v -> dismiss());
        sureTv.setOnClickListener(v -> sign());
        refresh();
    }

    private List<String> signedDates() {
        // An unset value yields "", and "".split(",") gives a one-element list holding an empty
        // string. The copy into an ArrayList is needed because Arrays.asList is fixed size and
        // sign appends to the result.
        String dates = (String) PrefsHelper.get(activity, KEY_SIGN_DATES + UserSession.getInstance().userId, "");
        return new ArrayList<>(Arrays.asList(dates.split(",")));
    }

    private String today() {
        return dayFormat.format(Calendar.getInstance().getTime());
    }

    /** 周一起的 7 天：已签 "1"，已过未签 "0"，今天及以后 "2" */
    private void refresh() {
        List<String> signed = signedDates();
        String today = today();
        Calendar day = Calendar.getInstance();
        // Setting the first day to Monday before moving to Monday keeps a Sunday in the week that
        // began on the previous Monday.
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        List<SignInfos> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String date = dayFormat.format(day.getTime());
            SignInfos info = new SignInfos();
            info.coin = "" + SIGN_COINS;
            // A stored date wins over the past/future test, so a signed day shows "1" even when it
            // lies before today. Example: if today is Wednesday and only Monday was signed, Monday
            // is "1", Tuesday is "0", and Wednesday to Sunday are "2".
            if (signed.contains(date)) {
                info.status = "1";
            } else if (date.compareTo(today) < 0) {
                info.status = "0";
            } else {
                info.status = "2";
            }
            week.add(info);
            // Adding to DAY_OF_MONTH rolls into the next month or year, so a week that crosses a
            // month end is still seven consecutive days.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        signAdapter.setSigns(week);
        signAdapter.notifyDataSetChanged();
        boolean signedToday = signed.contains(today);
        sureTv.setText(signedToday ? "今日已签到" : "立即签到");
        sureTv.setEnabled(!signedToday);
    }

    private void sign() {
        if (!UserSession.getInstance().isLoggedIn()) {
            dismiss();
            CommonUtils.goLogin(activity);
            return;
        }
        // Disabled while the request runs, so a second tap cannot ask for coins twice. Success
        // leaves it disabled through refresh; failure re-enables it.
        sureTv.setEnabled(false);
        new CoinRewarder(activity).rewardCoins(new CoinRewarder.CoinRewardCallback() {
            @Override
            public void onSuccess(final String prompt) {
                // Both callbacks switch to the main thread before touching views, preferences or
                // the settings store.
                activity.runOnUiThread(() -> {
                    String today = today();
                    List<String> signed = signedDates();
                    signed.add(today);
                    StringBuilder dates = new StringBuilder();
                    for (String date : signed) {
                        // Skips the empty entry produced by an empty store, so "" plus today is
                        // saved as today's date alone rather than with a leading comma.
                        if (date.isEmpty()) continue;
                        if (dates.length() > 0) dates.append(',');
                        dates.append(date);
                    }
                    PrefsHelper.put(activity, KEY_SIGN_DATES + UserSession.getInstance().userId, dates.toString());
                    SettingsStore.getInstance().setSignDate(today);
                    ToastUtil.show(activity, prompt);
                    RxBus.get().post("refresh", new RefreshEvent<>("coin"));
                    // The reply can arrive after the dialog was closed; the dates are still saved,
                    // but the views are refreshed only while the dialog is showing.
                    if (isShowing()) {
                        refresh();
                    }
                });
            }

            @Override
            public void onFailed(final String failed) {
                activity.runOnUiThread(() -> {
                    ToastUtil.show(activity, failed);
                    if (isShowing()) {
                        sureTv.setEnabled(true);
                    }
                });
            }
        }, SIGN_COINS, "每日签到");
    }
}
