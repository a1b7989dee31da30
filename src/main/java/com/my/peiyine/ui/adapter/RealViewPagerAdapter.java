/*
 * Builds one ViewPager page per anchor entry: instantiateItem inflates a fresh page view, and
 * destroyItem removes it. The page view itself is the key object the pager tracks. setItems swaps
 * the list, tells the pager the data changed and then calls OnLoadListener, so the listener runs
 * after the pager has the new count.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;

import java.util.List;

/**
 * One page per real anchor: the anchor's picture and name. The listener hears when the pages
 * have their data.
 */
public class RealViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Called from setItems each time items are set, including when they are set to null.
     */
    public interface OnLoadListener {
        void onDataReady();
    }

    private final Context context;
    private final OnLoadListener loadListener;
    private List<AnchorDetails.AnchorsBean> items;

    public RealViewPagerAdapter(Context context, OnLoadListener loadListener) {
        this.context = context;
        this.loadListener = loadListener;
    }

    public void setItems(List<AnchorDetails.AnchorsBean> items) {
        this.items = items;
        notifyDataSetChanged();
        if (loadListener != null) {
            loadListener.onDataReady();
        }
    }

    @Override
    public int getCount() {
        // null items give zero pages, so instantiateItem is never called before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so comparing identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_real_anchor_page, container, false);
        AnchorDetails.AnchorsBean.AnchorBean anchor = items.get(position).getAnchor();
        ImageView headView = page.findViewById(R.id.m_head_iv);
        // A missing anchor or an empty icon falls back to the default avatar; a missing anchor
        // also shows an empty name.
        if (anchor == null || StringUtil.isEmpty(anchor.getIcon())) {
            headView.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader imageLoader = ImageLoader.with(context);
            imageLoader.centerCrop();
            imageLoader.load(anchor.getIcon());
            imageLoader.into(headView);
        }
        ((TextView) page.findViewById(R.id.m_name_tv)).setText(anchor == null ? "" : anchor.getName());
        // The page must be added to the container here; the pager only tracks the returned object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
