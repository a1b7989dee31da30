/*
 * Shows a coin payment prompt with the price, the title and the balance read from TTSDatabase, and
 * runs the charge through CoinConsumeHelper when it is confirmed. Callers can set the fields and
 * call show(), or call show(data, score, title, type, callback), which fills every field at once.
 * Both buttons dismiss first. Cancel reports failure to payCallback only, while a successful
 * charge saves the purchase flag before onPayListener and then payCallback are told. onPayListener
 * hears only successes, and payCallback hears both outcomes.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.coinpay.callback.CoinConsumeHelper;
import com.my.peiyine.coinpay.callback.LocalMusicItem;

/**
 * Asks to pay a price in coins. "支付" goes through CoinConsumeHelper: a balance that covers the
 * price is charged and the payer is answered (a paid record is marked purchased); a short balance
 * answers onFailure and CoinConsumeHelper opens the payment screen.
 */
public class PayDialog extends Dialog {
    /** Consume type of unlocking a paid background music. */
    public static final int TYPE_MUSIC = 2;

    private final Context context;
    private int price;
    private TTSData data;
    private String title = "金币支付";
    /**
     * This is sent as the consume type unless show(..., type, ...) replaces it with the decimal
     * string of its int, e.g. TYPE_MUSIC becomes "2".
     */
    private String consumeType = CoinConsumeHelper.TYPE_EXPORT;
    private OnPayListener onPayListener;
    private LocalMusicItem payCallback;

    public PayDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public static PayDialog with(Activity activity) {
        return new PayDialog(activity);
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setData(TTSData data) {
        this.data = data;
    }

    public void setOnPayListener(OnPayListener listener) {
        this.onPayListener = listener;
    }

    /** Shows the dialog for a price in coins; the result goes to callback. */
    public void show(TTSData data, int score, String title, int type, LocalMusicItem callback) {
        this.data = data;
        this.price = score;
        this.title = title;
        this.consumeType = String.valueOf(type);
        this.payCallback = callback;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels are filled only when the dialog is created on its first show, so price and
        // title must be set before then.
        setContentView(R.layout.dialog_pay);
        ((TextView) findViewById(R.id.m_title_tv)).setText(title);
        ((TextView) findViewById(R.id.m_price_tv)).setText("需支付 " + price + " 金币");
        ((TextView) findViewById(R.id.m_balance_tv)).setText("当前余额 " + TTSDatabase.getInstance(context).getCoins() + " 金币");
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> {
            dismiss();
            // Cancel never reaches onPayListener, only payCallback.
            if (payCallback != null) {
                payCallback.onFailure();
            }
        });
        findViewById(R.id.m_pay_tv).setOnClickListener(v -> {
            dismiss();
            pay();
        });
    }

    private void pay() {
        CoinConsumeHelper.getInstance(context).startPay(data, price, title, consumeType, new LocalMusicItem() {
            @Override
            public void onSuccess() {
                // With no data (a plain coin charge) nothing is saved, but both listeners are
                // still told, and onPayListener then receives null.
                if (data != null) {
                    data.mp3Purchased = true;
                    // The record is saved before the listeners run, so a listener that reloads it
                    // already sees it purchased.
                    TtsDataDao.getInstance(context).update(data);
                }
                if (onPayListener != null) {
                    onPayListener.onPay(data);
                }
                if (payCallback != null) {
                    payCallback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (payCallback != null) {
                    payCallback.onFailure();
                }
            }
        });
    }

    public interface OnPayListener {
        void onPay(TTSData data);
    }
}
