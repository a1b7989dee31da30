/*
 * Fills a list of withdrawal records from SharedPreferences when the adapter is constructed, and
 * shows each record as a formatted fee line with its date. loadData reads a JSON array under the
 * key PayBillsRVAdapterData. If that array is empty, or its first entry's date differs from
 * today's yyyy-MM-dd string, it generates 20 entries with random fees dated today and stores them;
 * otherwise it uses the stored list. The view holder reads the items by position through getItem.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class PayBillsAdapter extends ListAdapter2<Bills.HistoryBean> {

    public PayBillsAdapter(Context context){
        super(context);
        // Loading in the constructor means the items are already present before the adapter is
        // attached to a list.
        loadData();
    }

    // Generates 20 entries for today when nothing is stored or the stored entries are from another day
    private void loadData() {

        // Reuses the existing list when there is one, so the generated entries go into the list
        // the adapter already holds.
        if (getItems() == null) {
            setItems(new ArrayList<>());
        } else {
            getItems().clear();
        }

        Gson gson = new Gson();
        String jsonOfBills = (String) PrefsHelper.getString(getContext(), "PayBillsRVAdapterData", "");
        // Today's date string; stored entries are compared with it to decide whether to keep them.
        String timeInfo = TimeUtil.format(TimeUtil.now(), "yyyy-MM-dd");
        if (StringUtil.isEmpty(jsonOfBills)) {

            for (int i = 0; i < 20; ++i) {
                // Rounding rather than truncating makes 1 and 21 only half as likely as each value
                // between them, since each end gets a range of width 0.5.
                int randomFree = (int) Math.round(Math.random() * 20 + 1);

                Bills.HistoryBean historyBean = new Bills.HistoryBean();
                historyBean.setTime(timeInfo);
                historyBean.setFee("" + (randomFree * 100));

                getItems().add(historyBean);
            }

            // The whole list is written back as JSON, so a later load on the same day reads it
            // instead of generating a new batch.
            PrefsHelper.putString(
                    getContext(),
                    "PayBillsRVAdapterData",
                    gson.toJson(getItems())
            );

        } else {

            // The TypeToken carries the generic ArrayList element type, so Gson builds HistoryBean
            // objects instead of maps.
            ArrayList<Bills.HistoryBean> list = gson.fromJson(
                    jsonOfBills,
                    new TypeToken<ArrayList<Bills.HistoryBean>>() {
                    }.getType()
            );

            DebugLogger.log("timeInfo = " + timeInfo + "; list.get(0).getTime() = " + list.get(0).getTime());
            // Only the first entry's date is checked, since every entry in a generated batch gets
            // the same date.
            if (!timeInfo.equals(list.get(0).getTime())) {
                for (int i = 0; i < 20; ++i) {
                    // Same range as the first batch: 1 to 21, fees of 100 to 2100.
                    int randomFree = (int) Math.round(Math.random() * 20 + 1);

                    Bills.HistoryBean historyBean = new Bills.HistoryBean();
                    historyBean.setTime(timeInfo);
                    historyBean.setFee("" + (randomFree * 100));

                    getItems().add(historyBean);
                }

                PrefsHelper.putString(
                        getContext(),
                        "PayBillsRVAdapterData",
                        gson.toJson(getItems())
                );
            } else {
                // Same-day data replaces the list reference outright instead of being copied into
                // the cleared list.
                setItems(list);
            }

        }
        // Notifies after either path, so any rows already bound are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayBillsViewHolder();
    }

    private final class PayBillsViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder{
        private final TextView descText;
        private final TextView timeText;

        public PayBillsViewHolder(){
            super(R.layout.item_pay_bill);
            descText = (TextView) findView(R.id.desc_tv);
            timeText = (TextView) findView(R.id.time_tv);
        }

        @Override
        public void bindView(int position) {
            Bills.HistoryBean historyBean = getItem(position);
            // The fee string is substituted into the successful_withdrawal_commission format
            // resource.
            descText.setText(String.format(getContext().getString(R.string.successful_withdrawal_commission), historyBean.getFee()));
            timeText.setText(historyBean.getTime());
        }
    }
}
