/*
 * Displays Bills.HistoryBean rows in a list, each row drawn by a BillsViewHolder built on the
 * bill_item_character layout. The holder looks up its views once, when it is constructed. On each
 * bind it passes a fixed text and the item's expanded flag to the ExpandTextView. A listener then
 * swaps the arrow drawable on lookTv whenever that text expands or collapses.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.peiyine.ui.view.ExpandTextView;
import com.my.peiyine.cloud.file.ImageLoader;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class BillsAdapter extends ListAdapter2<Bills.HistoryBean> {

    public BillsAdapter(Context mcontext){
        super(mcontext);

    }
    @Override
    public BaseViewHolder
            onCreateViewHolder( ViewGroup parent, int viewType) {
        // A new holder is returned whatever viewType is, so every row uses the same layout and the
        // same binding.
        return new BillsViewHolder();
    }

    private final class BillsViewHolder extends BaseViewHolder {

        private final TextView titleTv;
        private final TextView timeTv;
        private final TextView lookTv;

        private final ExpandTextView contentEtv;

        {
            // This instance initializer runs after super(R.layout.bill_item_character) in the
            // constructor has returned, so every findView lookup happens only once the base holder
            // has been given its layout.
            ImageView typeIv=findView(R.id.type_iv);

            titleTv = findView(R.id.title_tv);
            timeTv = findView(R.id.time_tv);
            lookTv = findView(R.id.look_tv);
            contentEtv = findView(R.id.content_etv);

        }

        public BillsViewHolder() {
            super(R.layout.bill_item_character);
        }



        @Override
        public void bindView(final int position) {
            final Bills.HistoryBean historyBean = getItem(position);


            // The text is the same literal for every row; only the expanded state comes from the
            // bound item, so rows differ only in whether they open expanded or collapsed.
            contentEtv.setText("老凤祥珠宝静宁店2周年店庆活动火爆开启！2019年6月3号至7月\n" +
                    "3号，黄金铂金大优惠，银饰珠宝折上折! 活动期间全场6.5折起! \n" +
                    "多重厚礼欢乐送！买黄金送银饰，买钻石送黄金，买白金送电器。", historyBean.isExpanded(), new ExpandTextView.ExpandListener() {
                        @Override
                        public void onLoss() {
                            DebugLogger.log("onLoss");
                        }

                        @Override
                        public void onExpand() {
                            DebugLogger.log("onExpand");
                            // Expanding shows the up arrow and collapsing shows the down arrow,
                            // which keeps lookTv in step with the text's state; onLoss only logs.
                            ImageLoader.load(BillsAdapter.this.getContext(),lookTv,R.drawable.arrow_up);
                        }

                        @Override
                        public void onCollapse() {
                            DebugLogger.log("onCollapse");
                            ImageLoader.load(BillsAdapter.this.getContext(),lookTv,R.drawable.arrow_down);

                        }
                    }
            );

            // The flag is read from historyBean on every bind, so a recycled holder takes the new
            // row's state rather than keeping the previous row's.
            contentEtv.setChanged(historyBean.isExpanded());
        }
    }
}
