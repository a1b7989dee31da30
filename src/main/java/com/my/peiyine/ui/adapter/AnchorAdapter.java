/*
 * Turns a list of anchor entries into list rows, each showing a round-cropped avatar, a name with
 * a fixed prefix and an introduction. The list starts out null and is supplied later through
 * setAnchors, which only stores the reference, so the caller has to ask the list view to refresh
 * afterwards. getView reuses recycled rows through a holder kept in the view's tag and refills
 * every field from the entry at that position.
 */
package com.my.peiyine.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorAdapter extends BaseAdapter {
    private List<AnchorDetails.AnchorsBean> anchors;
     Context context;

    public AnchorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no items or views before
        // setAnchors is called.
        return anchors==null?0:anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so an item's id changes whenever the list is
        // reordered.
        return position;
    }
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        AnchorHolder holder;
        // Only inflate and look up the child views when no recycled row is offered; the holder
        // stored in the tag lets reused rows skip findViewById.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_real,null);
            holder = new AnchorHolder();
            holder.headView =  convertView.findViewById(R.id.m_head_iv);
            holder.descView =  convertView.findViewById(R.id.m_desc_tv);
            holder.nameView =  convertView.findViewById(R.id.m_name_tv);
            convertView.setTag(holder);
        }else {
            holder = (AnchorHolder) convertView.getTag();
        }

        AnchorDetails.AnchorsBean item = anchors.get(position);
        // An empty icon sets the default drawable, so a reused row does not keep showing the
        // previous anchor's avatar.
        if(StringUtil.isEmpty(item.getAnchor().getIcon())){
            holder.headView.setImageResource(R.drawable.avatar_default);
        }else{
            // The context is cast to Activity here, so the adapter must be built with an Activity
            // whenever any anchor has an icon; circle crop is set before the load and into calls.
            ImageLoader imageLoader = ImageLoader.with((Activity) context);
            imageLoader.circleCrop();
            imageLoader.load(item.getAnchor().getIcon());
            imageLoader.into(holder.headView);
        }
        holder.nameView.setText("主播："+item.getAnchor().getName());
        holder.descView.setText(item.getAnchor().getIntroduce());
        return convertView;
    }

    /**
     * Stores the caller's list as it is and does not notify the view.
     */
    public void setAnchors(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    private static class AnchorHolder{
        ImageView headView;
        TextView nameView;
        TextView descView;

    }
}
