/*
 * Spends coins from the balance stored in TTSDatabase, or sends the user to payment when that
 * balance is too low. getInstance hands out one shared helper. startPay compares the stored
 * balance with the price. When the balance is enough, it posts a purchase event through
 * EventPoster and queues a delayed message; the handler then shows a confirmation dialog and, a
 * second later, calls the caller's onSuccess. These steps share the context field, which startPay
 * resets to the session's context on every call.
 */
package com.my.peiyine.coinpay.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.SessionHolder;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.dialog.DialogHelper;
import com.my.peiyine.ui.exportshare.PayCenterActivity2;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * Sends the purchase event, whose answer writes the server's new balance into the local ledger, or
 * sends the user to payment when the balance is too low.
 */
public class CoinConsumeHelper {

    private Context context;
    private static CoinConsumeHelper instance;
    private LocalMusicItem callback;
    /**
     * Consumption type codes; startPay forwards whatever stype it receives, unchanged, to
     * sendEvent.
     */
    public static String TYPE_1= "1";
    public static String TYPE_2= "2";
    public static String TYPE_4= "4";
    public static String TYPE_5= "5";
    public static String TYPE_6= "6";
    /** 导出作品的金币消费类型 */
    public static String TYPE_EXPORT = TYPE_1;
    /** 会员作品（0 金币）的消费类型 */
    public static String TYPE_VIP = "3";

    public CoinConsumeHelper(Context context){
        this.context = context;
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Falls back to the session's context when none is held; if there is still no context,
            // neither the dialog nor the callback happens.
            if(context == null){
                context = SessionHolder.getSession().getContext();
            }
            if(context == null){
                return;
            }
            final LocalMusicItem callback = (LocalMusicItem) msg.obj;
            final Handler handler = new Handler();//弹出的时候1秒后消失
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(null)
                    .setMessage(context.getString(R.string.coin_cosume_success))
                    .setPositiveButton(null,null)
                    .show();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed only while the activity is still alive, but
                    // onSuccess and the follow-up post run either way.
                    if(!((Activity)context).isFinishing() && !((Activity)context).isDestroyed() ){
                        if(alertDialog!=null){
                            alertDialog.dismiss();
                        }
                    }
                    callback.onSuccess();
                    EventPoster.getInstance(context).post("",null);
                }
            };
            handler.postDelayed(runnable,1000);
        }
    };

    /**
     * Creates or rebinds the single instance with the application object every time; the context
     * argument is not used.
     */
    public static synchronized CoinConsumeHelper getInstance(Context context){
        MyApplication myApplication = MyApplication.getInstance();
        if (instance == null){
            instance = new CoinConsumeHelper(myApplication);
        }else{
            instance.context = myApplication;
        }
        return instance;
    }
    // 开始支付
    public void startPay(TTSData ttsData, int coins, String des, String stype, final LocalMusicItem callback){
        // The session context replaces the application object stored by getInstance, so the
        // dialogs and activity launches below use it.
        context = SessionHolder.getSession().getContext();
        int currentCoins = TTSDatabase.getInstance(context).getCoins();
        int needCoins = coins;
        // A balance equal to the price is enough: with 10 coins and a price of 10 the difference
        // is 0 and the purchase goes ahead; with a price of 15 it is -5 and the payment branch
        // runs.
        if(currentCoins-needCoins>=0) {
            //已有金币并且够用
            if (!CommonUtils.isNetworkAvailable(context)) {
                ToastUtil.show(context, "无网络，请联网重试！");
            } else {
                // The handler reads the callback from its message a second later, so each
                // call keeps its own.
                this.callback = callback;
                EventPoster.getInstance(context).sendEvent(null, "" + coins, des,stype);
                handler.sendMessageDelayed(handler.obtainMessage(0, callback), 1000);
            }
        }else{
            // The caller learns of the failure before any payment screen opens.
            callback.onFailure();
            Intent intent = new Intent();

            // The ad-removal purchase and purchases without data both open the pay center with the
            // coin count; only purchases that carry data depend on the remote config.
            if (des.equals("去除广告")){
                intent.setClass(context, PayCenterActivity2.class);
                intent.putExtra("type", DialogHelper.TYPE_PAY);
                intent.putExtra("coins",coins);
                if (!(context instanceof Activity)) {
                    // 非 Activity 的 Context 启动页面需要新任务栈
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }else {
                if(ttsData == null){
                    intent.setClass(context, PayCenterActivity2.class);
                    intent.putExtra("type", DialogHelper.TYPE_PAY);
                    intent.putExtra("coins",coins);
                    if (!(context instanceof Activity)) {
                        // 非 Activity 的 Context 启动页面需要新任务栈
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else {
                    // The remote config chooses between the pay center, which is given the data,
                    // and a VIP tip.
                    if(RemoteConfig.getInstance().isShowPayCash()){
                        intent.setClass(context, PayCenterActivity2.class);
                        intent.putExtra("data",ttsData);
                        context.startActivity(intent);
                    } else {
                        CommonUtils.showVipTip((Activity) context,0);
                    }
                }
            }
        }
    }
    
    /**
     * Reads the stored balance through whichever context was set last.
     */
    public int getCoins(){
        return TTSDatabase.getInstance(context).getCoins();
    }

    /** 金币余额在本地，通知界面重新读取显示 */
    public void refreshCoins(){
        RxBus.get().post("refresh", new RefreshEvent<>("coin"));
    }
}
