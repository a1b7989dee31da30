/*
 * RecyclerView grid of tools: each cell shows the tool's icon resource, its name and a badge that
 * is hidden when empty. Taps go to OnItemClickListener with the RecyclerView captured in
 * onAttachedToRecyclerView, the cell view, and the position looked up at tap time. setData swaps
 * the list and redraws everything.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.ToolsBean;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱的工具格子：图标、名称和角标，点击回调所在的 RecyclerView、格子和位置
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolsViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    private final Context context;
    private List<ToolsBean> data = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Set on attach and passed to the listener; null before the adapter is attached.
     */
    private RecyclerView recyclerView;

    public ToolsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ToolsBean> data) {
        // null is replaced by an empty list, so getItemCount and onBindViewHolder never see null.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ToolsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tools, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolsViewHolder holder, int position) {
        ToolsBean bean = data.get(position);
        holder.iconIv.setImageResource(bean.getIcon());
        holder.nameTv.setText(bean.getName());
        holder.badgeTv.setText(bean.getBadge());
        // Set on every bind, so a recycled cell never shows a stale badge.
        holder.badgeTv.setVisibility(StringUtil.isEmpty(bean.getBadge()) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when tapped rather than captured at bind, so it follows the
                // cell after inserts or moves.
                listener.onItemClick(recyclerView, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the cell views once per holder, so binds skip findViewById.
     */
    static class ToolsViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView nameTv;
        TextView badgeTv;

        ToolsViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.m_icon_iv);
            nameTv = itemView.findViewById(R.id.m_name_tv);
            badgeTv = itemView.findViewById(R.id.m_badge_tv);
        }
    }
}
