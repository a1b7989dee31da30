/*
 * Adapter for a list of VIP charge options that picks one of three row layouts per item: an
 * upgrade row, a lifetime row with a countdown, or a regular plan row. The adapter keeps the
 * selected index, the recommended index and a month count, and every holder's bindView reads these
 * to draw its row. selectPosition and setMonths change that state and ask the list to rebind the
 * rows it affects.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class VipChargeAdapter extends ListAdapter2<ChargeInfo> {

    /**
     * Starts at 0, so the first item is drawn as selected before any call to selectPosition.
     */
    private int selectedPosition = 0;

    /**
     * Public and read only by the regular row holder, which shows the recommend badge on the row
     * at this index.
     */
    public int recommendPosition = 0;

    /**
     * Only the upgrade row uses this, as its month count and as the multiplier for its total
     * price.
     */
    private int months = 0;

    public VipChargeAdapter(Context act) {
        super(act);
    }

    public void setMonths(int months) {
        this.months = months;
        // Rebinds every row, since any upgrade row's month and total text depend on this value.
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        int oldPosition = selectedPosition;
        // An index at or past the item count, or an empty or null list, leaves the selection
        // unchanged. Both the new row and the old row are refreshed so that only one row keeps the
        // selected background.
        if(getItems()!=null && getItems().size()>position){
            selectedPosition = position;
            notifyItemChanged(position);
            if(oldPosition != -1 && getItems().size()>oldPosition){
                notifyItemChanged(oldPosition);
            }
        }
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type values come from getItemViewType.
        switch (viewType) {
            case 0:
                return new VipUpHolder();
            case 1:
                return new VipPermanentHolder();
            default:
                return new VipDefaultHolder();
        }
    }

    public int getMonths() {
        return months;
    }

    // 0: upgrade item, 1: lifetime/permanent item, 2: regular item
    @Override
    public int getItemViewType(int position) {
        ChargeInfo info = getItem(position);
        // The productType test comes first, so a type "4" item is an upgrade row even if its title
        // matches the lifetime words.
        if ("4".equals(info.productType)) {
            return 0;
        } else if (!TextUtils.isEmpty(info.title) && (info.title.contains("终身") || info.title.contains("永久"))) {
            return 1;
        }
        return 2;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private final class VipDefaultHolder extends BaseViewHolder {

        private final FrameLayout vipFl = findView(R.id.m_vip_fl);
        private final TextView timeTv = findView(R.id.m_time_tv);
        private final TextView tipTv = findView(R.id.m_tip_tv);
        private final TextView priceTv = findView(R.id.m_price_tv);
        private final ImageView recommendIv = findView(R.id.recommend_iv);

        private VipDefaultHolder() {
            super(R.layout.item_vip_default);
        }

        @Override
        public void bindView(int position) {
            ChargeInfo info = getItem(position);
            // Because selectedPosition is shared, selectPosition must refresh both rows for this
            // check to move the highlight.
            if (selectedPosition == position) {
                vipFl.setBackgroundResource(R.drawable.rect_svip_selected_r10);
            } else {
                vipFl.setBackgroundResource(R.drawable.rect_svip_unselected_r10);
            }

            if(position == recommendPosition){
                recommendIv.setVisibility(View.VISIBLE);
            }else{
                recommendIv.setVisibility(View.GONE);
            }

            // With no title, the label is built from the quantity, so quantity "6" shows as "6个月".
            if(StringUtil.isEmpty(info.getTitle())){
                timeTv.setText(info.getQuantity()+"个月");
            }else{
                timeTv.setText(info.getTitle());
            }
            // The per-day rate divides the promotion price by quantity times 30 days, so quantity
            // "3" gives the divisor string "90". A quantity that is not an integer makes
            // Integer.parseInt throw NumberFormatException.
            tipTv.setText(CommonUtils.divideToFloat(info.getPromotionPrice(), "" + Integer.parseInt(info.getQuantity()) * 30, 1) + "元/天");
            priceTv.setText(CommonUtils.formatNumber("#.##", info.getPromotionPrice()));
        }
    }

    private final class VipPermanentHolder extends BaseViewHolder {

        private final ImageView bgIv = findView(R.id.bg_iv);
        private final TextView timeTv = findView(R.id.m_time_tv);
        private final TextView tipTv = findView(R.id.m_tip_tv);
        private final TextView descriptionTv = findView(R.id.description_tv);
        private final TextView priceTv = findView(R.id.m_price_tv);
        private final CountdownView countdownCv = findView(R.id.countdown_cv);

        private VipPermanentHolder() {
            super(R.layout.item_vip_permanent);
        }

        @Override
        public void bindView(int position) {
            ChargeInfo info = getItem(position);
            if (selectedPosition == position) {
                bgIv.setBackgroundResource(R.drawable.rect_svip_selected_r10);
            } else {
                bgIv.setBackgroundResource(R.drawable.rect_svip_unselected_r10);
            }

            if(StringUtil.isEmpty(info.getTitle())){
                timeTv.setText(info.getQuantity()+"个月");
            }else{
                timeTv.setText(info.getTitle());
            }
            float dayPrice = CommonUtils.divideToFloat(info.getPromotionPrice(), "" + Integer.parseInt(info.getQuantity()) * 30, 1);
            // A very low rate is shown as 0.01 rather than as a smaller number.
            if(dayPrice<0.01){
                dayPrice = 0.01f;
            }
            tipTv.setText(dayPrice + "元/天");

            priceTv.setText(CommonUtils.formatNumber("#.##", info.getPromotionPrice()));

            // The end time is stored in preferences in epoch seconds, so the current time is also
            // taken in seconds.
            long curSecond = System.currentTimeMillis()/1000;
            // A missing key returns 0, which makes remainTime negative on the first bind, so a
            // countdown starts then.
            long endTime = (long) PrefsHelper.getLong(MyApplication.getInstance(), "vip_permanent", 0l);

            long remainTime = endTime - curSecond;

            // once the stored end time has passed, start a new one-day countdown
            if(remainTime <0){
                // For example, a stored end 100 seconds in the past is replaced by now plus 86400
                // seconds. The new end is saved, so later binds and later launches count down to
                // the same moment.
                endTime = curSecond+24*60*60;
                remainTime = 24*60*60;
                PrefsHelper.putLong(MyApplication.getInstance(), "vip_permanent", endTime);
            }

            DynamicConfig.Builder builder = new DynamicConfig.Builder();
            // Days are shown only when more than 86400 seconds remain. Any shorter time shows
            // hours, minutes and seconds.
            if(remainTime <=60*60){
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }else if(remainTime <=24*60*60){
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }else {
                builder.setShowDay(true);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }
            DynamicConfig dynamicShow = builder.build();
            countdownCv.dynamicShow(dynamicShow);
            // CountdownView takes milliseconds, so 1000 remaining seconds starts it at 1,000,000
            // ms. A remainTime of exactly 0 is not reset and starts the view at zero.
            countdownCv.start(remainTime*1000);

            countdownCv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {

                }
            });
        }
    }

    private final class VipUpHolder extends BaseViewHolder {

        private final TextView upPriceTv = findView(R.id.m_up_price_tv);
        private final TextView monthTv = findView(R.id.m_month_tv);
        private final TextView totalPriceTv = findView(R.id.m_total_price_tv);
        private final FrameLayout upLl = findView(R.id.m_up_ll);

        private VipUpHolder() {
            super(R.layout.item_vip_up);
        }

        @Override
        public void bindView(int position) {
            ChargeInfo info = getItem(position);
            if (selectedPosition == position) {
                upLl.setBackgroundResource(R.drawable.rect_svip_selected_r10);
            } else {
                upLl.setBackgroundResource(R.drawable.rect_svip_unselected_r10);
            }
            // The price text is formatted with the "#.##" pattern, the same one the other row
            // types use.
            upPriceTv.setText(CommonUtils.formatNumber("#.##", info.getPromotionPrice() + ""));
            // The month count comes from setMonths and not from the item, so all upgrade rows show
            // the same value.
            monthTv.setText(months + "个月");
            // The total is the promotion price times months. For example, price "15" with 3 months
            // passes "45.0" to the formatter. A non-numeric price makes Float.parseFloat throw
            // NumberFormatException.
            totalPriceTv.setText("¥" + CommonUtils.formatNumber("#.##", (Float.parseFloat(info.getPromotionPrice()) * months) + ""));
        }
    }
}
