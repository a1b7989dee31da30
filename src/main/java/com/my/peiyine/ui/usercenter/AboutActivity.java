/*
 * Drives an About screen: onCreate inflates the layout and binds views, then initView fills the
 * title and version text and shows the publicity row only for one channel value. One click handler
 * sends each tapped row to another screen, a help page or a store. Store opening goes through
 * launchMarket, which builds a market details intent for this app's package aimed at one store
 * package. The version row picks that store from the cached channel value and falls back to
 * jumpToAnyMarket. Logo taps feed checkRapidClicks, whose clickTimes array keeps recent tap times
 * between calls.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.personal.PersonalActivity;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.ui.main.ContactActivity;
import com.my.peiyine.ui.main.EvaActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {
    /**
     * The five annotated views are assigned by the generated binding during ButterKnife.bind, so
     * they are null before onCreate binds.
     */
    @BindView(R.id.title)
    TextView mTitleTv;
    @BindView(R.id.next)
    TextView mNextTv;
    @BindView(R.id.m_version_num_tv)
    TextView mVersionNumTv;
    @BindView(R.id.m_log_ll)
    LinearLayout mLogLl;
    @BindView(R.id.m_publicity_ll)
    LinearLayout mPublicityLl;

    /**
     * Sliding window of the last three logo tap times in uptime milliseconds, oldest first. Slots
     * stay zero until enough taps have been recorded.
     */
    long[] clickTimes = new long[3];

    /**
     * Every store choice in this class goes through this check, which delegates to a shared
     * utility.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        return lib.common.util.AppUtil.isAppInstalled(context, packagename);
    }

    // Shows the channel once the logo is tapped often enough within timeDeta milliseconds
    private void checkRapidClicks(int requestTimes, long timeDeta) {
        // Shifts each entry one slot left, dropping the oldest time, so the newest tap can take
        // the last slot.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

        // clickTimes[0] is the tap two taps back. For taps at 5000, 5400 and 5900 ms, 5000 >= 5900
        // - 1000 holds and the toast shows. For taps at 5000, 5400 and 6100 ms, 5000 >= 5100 fails
        // and nothing shows.
        if (clickTimes[0] >= SystemClock.uptimeMillis() - timeDeta) {
            // A fresh zeroed array means the next toast needs a new run of quick taps, rather than
            // firing again on every further quick tap.
            clickTimes = new long[requestTimes];
            Toast.makeText(this, CommonUtils.getChannel(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries a fixed, ordered list of twelve store packages and opens this app's page in the first
     * one installed. If none is installed, nothing happens and the user sees no message.
     */
    private void jumpToAnyMarket() {
        if (isAppInstalled(this, "com.baidu.appsearch")) {
            launchMarket(this, "com.my.peiyine", "com.baidu.appsearch");
        } else if (isAppInstalled(this, "com.tencent.android.qqdownloader")) {
            launchMarket(this, "com.my.peiyine", "com.tencent.android.qqdownloader");
        } else if (isAppInstalled(this, "com.huawei.appmarket")) {
            launchMarket(this, "com.my.peiyine", "com.huawei.appmarket");
        } else if (isAppInstalled(this, "com.bbk.appstore")) {
            launchMarket(this, "com.my.peiyine", "com.bbk.appstore");
        } else if (isAppInstalled(this, "com.oppo.market")) {
            launchMarket(this, "com.my.peiyine", "com.oppo.market");
        } else if (isAppInstalled(this, "com.sec.android.app.samsungapps")) {
            launchMarket(this, "com.my.peiyine", "com.sec.android.app.samsungapps");
        } else if (isAppInstalled(this, "com.xiaomi.market")) {
            launchMarket(this, "com.my.peiyine", "com.xiaomi.market");
        } else if (isAppInstalled(this, "com.qihoo.appstore")) {
            launchMarket(this, "com.my.peiyine", "com.qihoo.appstore");
        } else if (isAppInstalled(this, "com.wandoujia.phoenix2")) {
            launchMarket(this, "com.my.peiyine", "com.wandoujia.phoenix2");
        } else if (isAppInstalled(this, "com.taobao.appcenter")) {
            launchMarket(this, "com.my.peiyine", "com.taobao.appcenter");
        } else if (isAppInstalled(this, "com.hiapk.marketpho")) {
            launchMarket(this, "com.my.peiyine", "com.hiapk.marketpho");
        } else if (isAppInstalled(this, "cn.goapk.market")) {
            launchMarket(this, "com.my.peiyine", "cn.goapk.market");
        }
    }

    /**
     * appPackageName is the app whose details page is opened. ownPkgName is the store package that
     * should handle the intent.
     */
    public static void launchMarket(Context context, String appPackageName, String ownPkgName) {
        try {
            Uri url = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            // A null or empty store package leaves the intent unrestricted, so the system chooses
            // any app that handles market links.
            if (!TextUtils.isEmpty(ownPkgName)) {
                intent.setPackage(ownPkgName);
            }
            // The new-task flag lets the intent start from a Context that is not an Activity,
            // since this method is static and takes any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks views up in it, and binding
        // must finish before initView uses the bound fields.
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        initView();
    }

    void initView() {
        applyImmersiveTop(findViewById(R.id.head));
        mTitleTv.setText(R.string.about);

        mVersionNumTv.setText(CommonUtils.getAppVersion());
        // Comparing from the literal side means a null channel just gives false, which hides the
        // row instead of throwing.
        if("oppo".equals(CommonUtils.getChannel())) {
            mPublicityLl.setVisibility(View.VISIBLE);
        } else {
            mPublicityLl.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.back, R.id.icp_tv, R.id.logo,
            R.id.m_feedback_ll, R.id.m_log_ll, R.id.m_user_statement_ll,
            R.id.m_privacy_ll, R.id.m_version_ll, R.id.m_contact_ll,
            R.id.m_eva_ll, R.id.m_personal_ll, R.id.m_publicity_ll})
    public void onClick(View view) {
        // This Intent is used only by the personal, log and feedback cases; other cases build
        // their own or open no screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_personal_ll:
                intent.setClass(this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.m_log_ll:
                intent.setClass(this, LogActivity.class);
                startActivity(intent);
                break;
            case R.id.m_feedback_ll:
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.m_contact_ll:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.m_eva_ll:
                startActivity(new Intent(this, EvaActivity.class));
                break;
            case R.id.m_publicity_ll:
                startActivity(new Intent(this, PublicityActivity.class));
                break;
            // The version row and the logo share one case and are split again by id inside it.
            case R.id.m_version_ll:
            case R.id.logo:
                if(view.getId() == R.id.logo) {
                    // Shows the channel after three logo taps within 1000 ms.
                    checkRapidClicks(3, 1000);
                } else {
                    // Prefer the store of the build channel, otherwise any installed store
                    if(DeviceIdHolder.deviceIdCache.equals("baidu")) {
                        // This branch reads DeviceIdHolder.deviceIdCache, while initView reads
                        // CommonUtils.getChannel(). A channel that matches none of these branches
                        // opens no store.
                        if(isAppInstalled(this, "com.baidu.appsearch")) {
                            // Each known channel first tries its matching store and, if that is
                            // missing, falls back to the general ordered search.
                            launchMarket(this, "com.my.peiyine", "com.baidu.appsearch");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("huawei")) {
                        if(isAppInstalled(this, "com.huawei.appmarket")) {
                            launchMarket(this, "com.my.peiyine", "com.huawei.appmarket");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("oppo")) {
                        if(isAppInstalled(this, "com.oppo.market")) {
                            launchMarket(this, "com.my.peiyine", "com.oppo.market");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("vivo")) {
                        if(isAppInstalled(this, "com.bbk.appstore")) {
                            launchMarket(this, "com.my.peiyine", "com.bbk.appstore");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("xiaomi")) {
                        if(isAppInstalled(this, "com.xiaomi.market")) {
                            launchMarket(this, "com.my.peiyine", "com.xiaomi.market");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("sanxing")) {
                        if(isAppInstalled(this, "com.sec.android.app.samsungapps")) {
                            launchMarket(this, "com.my.peiyine", "com.sec.android.app.samsungapps");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("s360")) {
                        if(isAppInstalled(this, "com.qihoo.appstore")) {
                            launchMarket(this, "com.my.peiyine", "com.qihoo.appstore");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("yingyongbao")) {
                        if(isAppInstalled(this, "com.tencent.android.qqdownloader")) {
                            launchMarket(this, "com.my.peiyine", "com.tencent.android.qqdownloader");
                        } else {
                            jumpToAnyMarket();
                        }
                    } else if(DeviceIdHolder.deviceIdCache.equals("web")) {
                        // For this channel four stores are tried in turn before the general
                        // fallback.
                        if(isAppInstalled(this, "com.wandoujia.phoenix2")) {
                            launchMarket(this, "com.my.peiyine", "com.wandoujia.phoenix2");
                        } else if(isAppInstalled(this, "com.taobao.appcenter")) {
                            launchMarket(this, "com.my.peiyine", "com.taobao.appcenter");
                        } else if(isAppInstalled(this, "com.hiapk.marketpho")) {
                            launchMarket(this, "com.my.peiyine", "com.hiapk.marketpho");
                        } else if(isAppInstalled(this, "cn.goapk.market")) {
                            launchMarket(this, "com.my.peiyine", "cn.goapk.market");
                        } else {
                            jumpToAnyMarket();
                        }
                    }
                }
                break;
            // The privacy page title joins the app name string with a fixed suffix, and the help
            // page receives this title and a fixed address.
            case R.id.m_privacy_ll:
                HelpActivity.openHelpPage(this, getString(R.string.app_name) + "隐私政策",
                    "http://www.service.example/newapp/default/#/pages/privacy/py/privacy?app=配音鹅&c=示范企业&type=py&abb=示范&appid=peiyine");
                break;
            case R.id.m_user_statement_ll:
                HelpActivity.openHelpPage(this, "用户服务条款",
                        "http://www.service.example/newapp/default/#/?app=配音鹅&c=示范企业&type=py&abb=示范");
                break;
            // Opens the public ICP filing lookup site in the in-app help page.
            case R.id.icp_tv:
                HelpActivity.openHelpPage(this, "ICP备案号查询", "https://beian.miit.gov.cn");
                break;
            // Every id in the annotation has its own case, so this branch runs only if onClick is
            // called with some other view.
            default:

                break;
        }
    }
}
