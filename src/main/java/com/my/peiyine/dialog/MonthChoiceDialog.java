/*
 * Bottom-docked dialog that lets the user pick a number of months on a wheel. Each row shows its
 * month label and a price equal to the per-month promotion price times that month count. onCreate
 * reads the maximum month count from the settings store and the unit price from the ChargeInfo, so
 * setChargeInfo must be called before the dialog is first shown. The wheel listeners enlarge the
 * selected row's text and record its index when scrolling stops. Confirm passes the chosen month
 * count minus one to the IntCallback and then dismisses.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.widget.wheelview.WheelView;
import com.my.widget.wheelview.OnWheelChangedListener;
import com.my.widget.wheelview.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MonthChoiceDialog extends Dialog implements View.OnClickListener {

    TextView cancelText;
    TextView sureText;
    WheelView wheelView;
    /**
     * Filled in onCreate. Row index i maps to month i+1 when monthCount is at most 3, and to month
     * i+3 otherwise.
     */
    List<String> monthLabels = new ArrayList<>();
    MonthWheelAdapter monthAdapter;
    private int selectedTextSize = 20;
    private int normalTextSize = 14;
    /**
     * Maximum months parsed from the settings store; it decides both the label offset and the
     * initial wheel position.
     */
    private int monthCount = 0;
    /**
     * Updated only when scrolling finishes, not on each change, so it holds the row the wheel
     * settled on.
     */
    int selectedIndex = 0;
    /**
     * Per-month price, truncated toward zero from promotionPrice, e.g. "29.9" becomes 29.
     */
    int price;
    IntCallback listener;
    ChargeInfo chargeInfo;

    Context context;


    public MonthChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_cancle_tv) {
            this.dismiss();
        } else if (v.getId() == R.id.m_sure_tv) {
            // Labels start at 3 months when more than 3 are available
            if (monthCount > 3){
                // Both branches send the month count minus one. With monthCount 5, row 1 is "4个月"
                // and sends 3; with monthCount 3, row 1 is "2个月" and sends 1.
                listener.onCode(selectedIndex + 2);
            }else {
                listener.onCode(selectedIndex);
            }
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_month);
        // Stretches the window to the full screen width and docks it at the bottom.
        getWindow().setLayout(ScreenUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        cancelText = findViewById(R.id.m_cancle_tv);
        sureText = findViewById(R.id.m_sure_tv);
        wheelView = findViewById(R.id.wheelview);
        String monthStr = SettingsStore.getInstance().getUpSVipMonth();
        // A null chargeInfo fails on this line, and both parses throw NumberFormatException on
        // non-numeric text, so the ChargeInfo must be set first and the stored month value must be
        // an integer string.
        price = (int) Float.parseFloat(chargeInfo.promotionPrice);
        monthCount = Integer.parseInt(monthStr);
        if (monthCount <= 3) {
            for (int i = 0; i < monthCount; i++)
                monthLabels.add((i + 1) + "个月");
        } else {
            // Starting at i = 2 drops the 1- and 2-month rows, so monthCount 5 yields "3个月", "4个月"
            // and "5个月".
            for (int i = 2; i < monthCount; i++)
                monthLabels.add((i + 1) + "个月");
        }
        monthAdapter = new MonthWheelAdapter(context, monthLabels, 0, selectedTextSize, normalTextSize);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(monthAdapter);
        // Row 9 is "12个月" in the offset list (9 + 3), so when more than 12 months are offered the
        // wheel opens at twelve months.
        if (monthCount > 12) {
            wheelView.setCurrentItem(9);
            selectedIndex = 9;
        } else {
            wheelView.setCurrentItem(0);
            selectedIndex = 0;
        }
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // onChanged only resizes text; the selection is committed in onScrollingFinished.
                String currentItem = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentItem, monthAdapter);
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentItem = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                selectedIndex = wheel.getCurrentItem();
                updateTextSizes(currentItem, monthAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
        });
        cancelText.setOnClickListener(this);
        sureText.setOnClickListener(this);
    }

    /**
     * Gives the selected size to every item view whose text contains currentText and the normal
     * size to all others. It walks only the views that the adapter's getItemViews returns.
     */
    public void updateTextSizes(String currentText, MonthWheelAdapter adapter) {
        // 获取 Adapter 中的所有视图
        ArrayList<View> views = adapter.getItemViews();
        int count = views.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) views.get(i);
            if (textView.getText().toString().contains(currentText)) {
                textView.setTextSize(selectedTextSize);
            } else {
                textView.setTextSize(normalTextSize);
            }
        }
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    private class MonthWheelAdapter extends com.my.widget.wheelview.adapters.AbstractWheelTextAdapter {
        List<String> items;

        // Constructor
        protected MonthWheelAdapter(Context context, List<String> items, int startYear, int selectedTextSizeSp, int normalTextSizeSp) {
            super(context, R.layout.item_birth_year, 0, startYear, selectedTextSizeSp, normalTextSizeSp);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        // Override abstract methods in adapter class
        @Override
        protected CharSequence getItemText(int index) {
            // An empty list yields an empty label instead of indexing into it.
            if (items.size() > 0) {
                return "" + items.get(index);
            } else {
                return "";
            }
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup container) {
            View view = super.getItem(index, convertView, container);
            TextView tempValue = view.findViewById(R.id.tempValue);
            int textPrice;
            // Uses the same offset as the labels, so the multiplier is the row's month count. With
            // price 29 and monthCount 6, row 2 is "5个月", priced 29 × 5 = 145.
            if (monthCount > 3) {
                textPrice = price * (index + 3);
            } else {
                textPrice = price * (index + 1);
            }
            // Html.fromHtml renders the price in the given font color, while the label keeps the
            // default style.
            tempValue.setText(Html.fromHtml(items.get(index) + "  <font color='#F5455F'>" + "¥" + textPrice + "</font>"));
            return view;
        }
    }

}
