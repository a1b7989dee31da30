/*
 * Shows a RecyclerView list of entries, each with an HTML-formatted title and an image loaded from
 * its URL. getImageUrls collects every entry's image URL in list order.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.bizinterface.model.TextBean;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;

import java.util.ArrayList;

public class PlatformAdapter extends ListAdapter2<TextBean> {
    public PlatformAdapter(Context context) {
        super(context);
    }

    /**
     * Builds a new list each call, with one URL per item in the same order as the rows, so a row's
     * position also indexes its URL.
     */
    public ArrayList<String> getImageUrls(){
        ArrayList<String> lst = new ArrayList<>();
        for(TextBean entity:getItems()){
            lst.add(entity.imageUrl);
        }
        return lst;
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlatformViewHolder(R.layout.adapter_platform);
    }

    private final class PlatformViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        // 图标
        private final ImageView picImage = (ImageView) findView(R.id.m_pic_iv);
        // 标题
        private final TextView titleText = (TextView) findView(R.id.m_txt_tv);

        public PlatformViewHolder(int resLayout) {
            super(resLayout);
        }

        @Override
        public void bindView(int position) {
            // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
            // The image loader is set to crop before loading the URL into the icon view.
            TextBean entity = getItem(position);
            titleText.setText(Html.fromHtml(entity.title));
            ImageLoader loader = ImageLoader.with(getContext());
            loader.crop();
            loader.load(entity.imageUrl);
            loader.into(picImage);
        }
    }
}
