/*
 * Shows charge packages as selectable cards with a title, a promotion price, a discount figure and
 * the crossed-out original price. selectedPosition starts at 0, so the first card is highlighted
 * before any choice is made; setSelectedPosition changes it and redraws every row so that the
 * chosen card gets the checked background.
 */
package com.my.peiyine.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;

import com.my.peiyine.cloud.file.CommonUtils;

public class ChargePackageAdapter extends ListAdapter2<ChargeInfo> {

    /**
     * Index of the highlighted card; it defaults to the first item.
     */
    private int selectedPosition = 0;

    public ChargePackageAdapter(Context context){
        super(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh instead of per-item notifies, so the previously checked card returns to
        // the default background without its index being tracked.
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ChargePackageViewHolder();
    }

    private final class ChargePackageViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder{

        private final ImageView bgImage;
        private final TextView explanationText;
        private final TextView moneyText;
        private final TextView discountText;
        private final TextView presentationText;

        public ChargePackageViewHolder() {
            super(R.layout.adapter_charater_package);
            bgImage = (ImageView) findView(R.id.bg_iv);
            explanationText = (TextView) findView(R.id.explanation_tv);
            moneyText = (TextView) findView(R.id.money_tv);
            discountText = (TextView) findView(R.id.discount_tv);
            presentationText = (TextView) findView(R.id.presentation_tv);
        }

        @Override
        public void bindView(int position) {
            ChargeInfo chargeInfo = getItem(position);

            // Both branches set a background, because a recycled holder can still carry the
            // checked background from another row.
            if(selectedPosition == position){
                bgImage.setBackgroundResource(R.drawable.rect_character_package_checked);
            }else{
                bgImage.setBackgroundResource(R.drawable.rect_character_package_default);
            }

            explanationText.setText(chargeInfo.title);
            moneyText.setText(chargeInfo.promotionPrice);
            // The discount comes from CommonUtils.calculateDiscount, called with the promotion
            // price, the original price and 2, and gets the 折 suffix appended.
            discountText.setText(CommonUtils.calculateDiscount(chargeInfo.promotionPrice, chargeInfo.price, 2) + "折");
            // Original price formatted with the #.## pattern and prefixed with ¥.
            presentationText.setText("¥" + TimeFormatter.formatNumber("#.##", chargeInfo.price));

            // setFlags replaces all of the paint's flags with the strike-through flag alone, so
            // anti-aliasing has to be switched on again on the next line.
            presentationText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
            presentationText.getPaint().setAntiAlias(true);//抗锯齿
        }
    }
}
