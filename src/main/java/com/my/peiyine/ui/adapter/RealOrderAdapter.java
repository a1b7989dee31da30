/*
 * Lists real-voice orders from RealInfo records. Each row shows the anchor avatar (round-cropped,
 * or a default), the script opening, the paid amount and a status label from statusText. Rows
 * whose status is "5" or "6" show an export button that hands the order to ExportListener. setData
 * does not redraw, so the owner refreshes after calling it.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;

import java.util.List;

/**
 * Real-voice orders: anchor, start of the script, amount and status. Orders whose dubbing is
 * done (status 5 or 6) show "导出", which hands the order to the export listener.
 */
public class RealOrderAdapter extends BaseAdapter {

    /**
     * Called with the row's RealInfo when its export button is tapped.
     */
    public interface ExportListener {
        void onExport(RealInfo realInfo);
    }

    private final Context context;
    /**
     * null shows no rows.
     */
    private List<RealInfo> data;
    private ExportListener exportListener;

    public RealOrderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RealInfo> data) {
        this.data = data;
    }

    public void setExportListener(ExportListener exportListener) {
        this.exportListener = exportListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_real_order, parent, false);
        }
        final RealInfo info = data.get(position);
        ImageView headView = convertView.findViewById(R.id.m_head_iv);
        // An empty picture address falls back to the default avatar; setting an image on every
        // bind keeps a recycled row from showing the previous order's avatar.
        if (StringUtil.isEmpty(info.anchorPic)) {
            headView.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader imageLoader = ImageLoader.with(context);
            imageLoader.circleCrop();
            imageLoader.load(info.anchorPic);
            imageLoader.into(headView);
        }
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText("配音人：" + info.anchorname);
        ((TextView) convertView.findViewById(R.id.m_desc_tv)).setText(CommonUtils.truncateTo15(info.text));
        ((TextView) convertView.findViewById(R.id.m_price_tv)).setText(
                StringUtil.isEmpty(info.paid) ? "" : "实付：￥" + info.paid);
        ((TextView) convertView.findViewById(R.id.m_status_tv)).setText(statusText(info));

        View exportView = convertView.findViewById(R.id.m_export_tv);
        // The constant strings call equals, so a null status counts as not done.
        boolean done = "5".equals(info.status) || "6".equals(info.status);
        exportView.setVisibility(done ? View.VISIBLE : View.GONE);
        // The listener is read at tap time, so setting it after binding still works; a hidden
        // button gets no taps.
        exportView.setOnClickListener(v -> {
            if (exportListener != null) {
                exportListener.onExport(info);
            }
        });
        return convertView;
    }

    /**
     * The same names as the order details timeline; an order without audition is never
     * "试音完成", so status 3 there reads as pending payment.
     */
    private static String statusText(RealInfo info) {
        // A null status becomes "" and falls through to the empty label.
        String status = info.status == null ? "" : info.status;
        // Example: status "3" with isaudition "0" is rewritten to "1" and shows "待支付"; with any
        // other isaudition it stays "试音完成".
        if ("3".equals(status) && "0".equals(info.isaudition)) {
            status = "1";
        }
        // "0" and "1" share one label; any other value, including "", shows nothing.
        switch (status) {
            case "0":
            case "1":
                return "待支付";
            case "2":
                return "试音中";
            case "3":
                return "试音完成";
            case "4":
                return "配音中";
            case "5":
                return "配音完成";
            case "6":
                return "已完成";
            default:
                return "";
        }
    }
}
