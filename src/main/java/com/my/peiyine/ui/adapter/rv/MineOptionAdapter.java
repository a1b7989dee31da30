/*
 * Turns a list of TextBean2 entries into RecyclerView rows, each showing a title, a circle-cropped
 * icon and, on the right, either a tip text or an arrow. onCreateViewHolder makes one
 * OptionViewHolder per row from the item_mine_option layout. bindView then fills that holder from
 * the item at the requested position.
 */
package com.my.peiyine.ui.adapter.rv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.TextBean2;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;

public class MineOptionAdapter extends ListAdapter2<TextBean2> {
    public MineOptionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder();
    }

    /**
     * Looks up its four child views once, when the holder is built. Java runs these field
     * initializers after the super constructor returns, so every later bind reuses the same
     * references.
     */
    private final class OptionViewHolder extends BaseViewHolder {
        private final TextView titleView = (TextView) findView(R.id.tv);
        private final ImageView iconView = (ImageView) findView(R.id.iv);
        private final TextView tipView = (TextView) findView(R.id.tv_tip);
        private final ImageView arrowView = (ImageView) findView(R.id.m_arrow_iv);

        OptionViewHolder() {
            super(R.layout.item_mine_option);
        }


        @Override
        public void bindView(int position) {
            TextBean2 bean2 = getItem(position);
            titleView.setText(bean2.title);
            // A new loader is built on every bind and circle-crops the icon named by imgId into
            // iconView.
            ImageLoader builder = ImageLoader.create(MineOptionAdapter.this.getContext());
            builder.circleCrop();
            builder.load(bean2.imgId);
            builder.into(iconView);
            // Show the tip text when present, otherwise the arrow
            if (StringUtil.isEmpty(bean2.text)) {
                tipView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                tipView.setText(bean2.text);
            }

        }
    }
}
