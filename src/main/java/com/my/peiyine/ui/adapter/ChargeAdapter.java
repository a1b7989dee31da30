/*
 * Fills a list-style view with charge plans, one inflated row per plan, reusing rows through a
 * holder kept in the view tag. The public fields selectedIndex and recommendedIndex choose which
 * row gets the selected background and which shows the recommend badge; both start at the first
 * row. Each row shows a duration label, the promotion price and a per-day price worked out from
 * the month count.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.utils.strings.StringUtil;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

public class ChargeAdapter extends BaseAdapter {
    Context context;
    List<ChargeInfo> charges;
    /**
     * Both start at 0, so the first plan is selected and recommended until a caller changes them
     * and redraws.
     */
    public int selectedIndex = 0;
    public int recommendedIndex = 0;

    public ChargeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return charges == null ? 0 : charges.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setCharges has been given a list; getCount reports 0 while charges is null, so
        // the list asks for no rows then.
        return charges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeViewHolder holder;
        // A recycled view already holds its holder in the tag, so inflation and view lookups
        // happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_vip, null);
            holder = new ChargeViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.timeText = (TextView) convertView.findViewById(R.id.m_time_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.m_price_tv);
            holder.oldPriceText = (TextView) convertView.findViewById(R.id.m_old_price_tv);
            holder.unitText = (TextView) convertView.findViewById(R.id.m_unit_tv);
            holder.discountText = (TextView) convertView.findViewById(R.id.m_discount_tv);
            holder.recommendImage = (ImageView) convertView.findViewById(R.id.recommend_iv);
            convertView.setTag(holder);
        } else {
            holder = (ChargeViewHolder) convertView.getTag();
        }

        if (position == selectedIndex) {
            // A selected plan whose product type is "3" gets a different background from other
            // selected plans; rows that are not selected always get the unselected image.
            if (charges.get(position).getProductType().equals("3")) {
                holder.itemLayout.setBackgroundResource(R.drawable.rect_black_5);
            } else holder.itemLayout.setBackgroundResource(R.mipmap.ic_vip_select);
        } else holder.itemLayout.setBackgroundResource(R.mipmap.ic_vip_un_select);

        if (position == recommendedIndex)
            holder.recommendImage.setVisibility(View.VISIBLE);
        else holder.recommendImage.setVisibility(View.GONE);

        // With no title, the label is built from the month count, and any count of 360 or more
        // gets a fixed lifetime label. Quantity must be an integer string, or Integer.parseInt
        // throws.
        if (StringUtil.isEmpty(charges.get(position).getTitle())) {
            if (Integer.parseInt(charges.get(position).getQuantity()) >= 360) {
                holder.timeText.setText("终身");
            } else holder.timeText.setText(charges.get(position).getQuantity() + "个月");
        } else holder.timeText.setText(charges.get(position).getTitle());

        holder.priceText.setText(CommonUtils.formatNumber("#.##", charges.get(position).getPromotionPrice()));
        // The per-day price divides the promotion price by quantity times 30 days, with 1 passed
        // as the last argument. For example, quantity "12" gives "360.0" days, and a price of 180
        // gives 0.5.
        float discount = TimeFormatter.divideDecimal(charges.get(position).getPromotionPrice(), String.valueOf(Float.parseFloat(charges.get(position).getQuantity()) * 30), 1);
        // Values below 0.1 are shown as 0.1 per day rather than the computed figure.
        if (discount < 0.1) holder.discountText.setText("0.1元/天");
        else holder.discountText.setText(discount + "元/天");

        return convertView;
    }

    /**
     * Only replaces the reference; the rows are not redrawn until notifyDataSetChanged is called.
     */
    public void setCharges(List<ChargeInfo> charges) {
        this.charges = charges;
    }

    private static class ChargeViewHolder {
        LinearLayout itemLayout;
        TextView timeText;
        TextView priceText;
        TextView oldPriceText;
        TextView unitText;
        TextView discountText;
        ImageView recommendImage;
    }
}
