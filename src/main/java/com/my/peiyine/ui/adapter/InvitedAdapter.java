/*
 * Shows invitees, each a Bills.HistoryBean, in item_invited rows through BaseRecyclerAdapter. Each
 * holder inflates the layout via its base class and finds its three TextViews once, and bindView
 * fills them from data at the given position.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.Bills;

import java.util.List;

/**
 * 我邀请的用户：每行一个被邀请人（描述）、代理级别和时间。
 */
public class InvitedAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder> {
    private List<Bills.HistoryBean> data;

    public InvitedAdapter(Context context) {
        super(context);
    }

    /** 保存的是调用方的列表本身，之后改动它再 notifyDataSetChanged 即可 */
    public void setData(List<Bills.HistoryBean> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // Null data counts as no rows, so bindView never runs before setData.
        return data == null ? 0 : data.size();
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvitedViewHolder();
    }

    /**
     * An inner, non-static class so that bindView can read the adapter's data field.
     */
    private final class InvitedViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        private final TextView nameText;
        private final TextView lvlText;
        private final TextView timeText;

        InvitedViewHolder() {
            super(R.layout.item_invited);
            nameText = findView(R.id.m_name_tv);
            lvlText = findView(R.id.m_lvl_tv);
            timeText = findView(R.id.m_time_tv);
        }

        @Override
        public void bindView(int position) {
            // Reads the list at bind time, so changes to the caller's list show after a notify.
            Bills.HistoryBean bean = data.get(position);
            nameText.setText(bean.getDescription());
            lvlText.setText(bean.getLvl());
            timeText.setText(bean.getTime());
        }
    }
}
