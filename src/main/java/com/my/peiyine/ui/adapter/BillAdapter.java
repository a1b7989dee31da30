/*
 * Shows bill history records in a ListView, one row per entry of the Bills object given at
 * construction. getView inflates a row or reuses one, then sets its icon, type label and amount
 * from the entry's numeric type code, plus the description, trade number and time on every row.
 * Since rows are recycled, each bind resets any visibility it may change. Only the last row shows
 * the tip text.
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

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Bills;

public class BillAdapter extends BaseAdapter {
    private Context context;
    /**
     * Source of all rows; it may be null or have a null history list, and either case yields an
     * empty list.
     */
    private Bills bills;

    public BillAdapter(Bills bills, Context context) {
        this.bills = bills;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null Bills object or a null history list both count as zero rows, so the list shows
        // nothing rather than failing.
        if (bills != null && bills.getHistory() != null) {
            return bills.getHistory().size();
        } else
            return 0;

    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BillViewHolder billViewHolder;
        // A null view means there is no recycled row: inflate bill_item once and cache its child
        // views in a holder stored as the view's tag, so later binds skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.bill_item, null);
            billViewHolder = new BillViewHolder();
            billViewHolder.closeIcon = view.findViewById(R.id.close_icon);
            billViewHolder.descText = view.findViewById(R.id.desc);
            billViewHolder.tradeText = view.findViewById(R.id.trade);
            billViewHolder.coinsText = view.findViewById(R.id.coins);
            billViewHolder.typeText = view.findViewById(R.id.type_tv);
            billViewHolder.tipText = view.findViewById(R.id.m_tip_tv);
            billViewHolder.itemLayout = view.findViewById(R.id.ll_item);
            view.setTag(billViewHolder);
        } else {
            billViewHolder = (BillViewHolder) view.getTag();
        }
        Bills.HistoryBean history = bills.getHistory().get(i);
        // The type field must be a decimal integer string, and its value selects one of the switch
        // cases below.
        int type = Integer.parseInt(history.getType());
        // Reset on every bind because case 15 hides the amount; without this, a row recycled from
        // a type 15 entry would keep its amount hidden.
        billViewHolder.coinsText.setVisibility(View.VISIBLE);
        // Every case sets the row layout's visibility, the icon and the label, and all but 15 set
        // the amount, so nothing is carried over from a previously bound entry. The default label
        // is written before 15, 17 and 18, but Java still matches those cases by value.
        switch (type) {
            case 0:
            case 9:
            case 10:  // 消费金币
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.drawable.icon_launch);
                // Coin amounts are parsed as a double and then truncated toward zero, so a fee of
                // "12.7" shows as "-12" followed by the coins string.
                billViewHolder.coinsText.setText("-" + ((int) Double.parseDouble(history.getFee())) + context.getString(R.string.coins));
                billViewHolder.typeText.setText(R.string.spend_coins);
                break;
            case 1:
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.drawable.icon_launch);
                billViewHolder.coinsText.setText("+" + ((int) Double.parseDouble(history.getFee())) + context.getString(R.string.coins));
                billViewHolder.typeText.setText(R.string.coins_change);
                break;
            case 13: //提示微信充值vip消费
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.drawable.wechat_pay_f);
                // Money top-ups show the fee text unchanged with the yuan suffix, so "6.00" stays
                // "6.00" rather than being truncated like coin amounts.
                billViewHolder.coinsText.setText(history.getFee() + context.getString(R.string.yuan));
                billViewHolder.typeText.setText(R.string.charge_vip);
                break;
            case 12:
            case 14:    //提示支付宝充值vip消费
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.mipmap.icon_pay_alipayf);
                billViewHolder.coinsText.setText(history.getFee() + context.getString(R.string.yuan));
                billViewHolder.typeText.setText(R.string.charge_vip);
                break;
            case 4:  //提示微信充值金币
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.drawable.wechat_pay_f);
                billViewHolder.coinsText.setText(history.getFee() + context.getString(R.string.yuan));
                billViewHolder.typeText.setText(R.string.charge_coin);
                break;
            case 3:   //提示支付宝充值金币
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.mipmap.icon_pay_alipayf);
                billViewHolder.coinsText.setText(history.getFee() + context.getString(R.string.yuan));
                billViewHolder.typeText.setText(R.string.charge_coin);
                break;
            case 6:  //观看视频赚取的金币
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.drawable.video);
                billViewHolder.coinsText.setText("+" + ((int) Double.parseDouble(history.getFee())) + context.getString(R.string.coins));
                billViewHolder.typeText.setText(R.string.earn_coin);
                break;
            case 11:  //金币红包
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.closeIcon.setImageResource(R.drawable.earn_bills);
                billViewHolder.coinsText.setText("+" + ((int) Double.parseDouble(history.getFee())) + context.getString(R.string.coins));
                billViewHolder.typeText.setText("金币红包");
                break;
            default:  //客服更新
                // Unmatched types hide the ll_item layout but still fill in the raw fee as the
                // amount and set the label text.
                billViewHolder.itemLayout.setVisibility(View.GONE);
                billViewHolder.coinsText.setText(history.getFee());
                billViewHolder.typeText.setText("客服更新");
                billViewHolder.closeIcon.setImageResource(R.drawable.icon_launch);
                break;
            case 15:
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                // This is the only case that hides the amount; the reset before the switch shows
                // it again on the next bind.
                billViewHolder.coinsText.setVisibility(View.GONE);
                billViewHolder.typeText.setText("会员导出");
                billViewHolder.closeIcon.setImageResource(R.drawable.icon_launch);
                break;
            case 17:
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.coinsText.setText(history.getFee());
                billViewHolder.typeText.setText("奖励金币");
                billViewHolder.closeIcon.setImageResource(R.drawable.icon_launch);
                break;
            case 18:
                billViewHolder.itemLayout.setVisibility(View.VISIBLE);
                billViewHolder.coinsText.setText(history.getFee() + "元");
                billViewHolder.typeText.setText("真人配音");
                billViewHolder.closeIcon.setImageResource(R.drawable.icon_launch);
                break;
        }

        // The description, and the trade number with the time on a second line, are set for every
        // type, including the default.
        billViewHolder.descText.setText(history.getDescription());
        billViewHolder.tradeText.setText("NO. " + history.getTradeno() + "\n" + history.getTime());
        // Only the final history entry shows the tip. With 5 entries, the row at index 4 shows it
        // and indices 0 to 3 hide it, which also clears a tip left on a recycled row.
        if (i == bills.getHistory().size() - 1) {
            billViewHolder.tipText.setVisibility(View.VISIBLE);
        } else {
            billViewHolder.tipText.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns the same object passed to the constructor, so callers can read the data backing this
     * adapter.
     */
    public Bills getBills() {
        return bills;
    }

    private static class BillViewHolder {
        ImageView closeIcon;
        TextView typeText;
        TextView descText;
        TextView tradeText;
        TextView coinsText;
        TextView tipText;
        LinearLayout itemLayout;
    }
}
