/*
 * Holds the four views of one adapter_gallery card, found once when the holder is created so that
 * binding code can set them directly.
 */
package com.my.peiyine.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;

/**
 * One membership card of ChargeAdapter2 (layout adapter_gallery): card image, the user's avatar,
 * id and membership state.
 */
public class ChargeViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView descView;

    /**
     * The fields are public so the owning adapter can read them; any id missing from the layout
     * leaves its field null.
     */
    public ChargeViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.icon_iv);
        avatarView = itemView.findViewById(R.id.avatar_iv);
        nameView = itemView.findViewById(R.id.name_tv);
        descView = itemView.findViewById(R.id.desc_tv);
    }
}
