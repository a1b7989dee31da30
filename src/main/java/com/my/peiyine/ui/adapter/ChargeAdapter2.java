/*
 * Renders one card per entry of the icon array, pairing each icon with an optional description and
 * the current session user's name and avatar, or a default avatar and fixed text when no one is
 * logged in. The item count comes from the icon array alone, so descriptions set later through
 * setDescriptions only fill the positions they cover, and that call redraws every card. The first
 * card uses the vip text colour and all others white.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.ImageLoader;

public class ChargeAdapter2 extends RecyclerView.Adapter<ChargeViewHolder> {

    /**
     * The default pair yields two cards; the two-argument constructor replaces the array, and its
     * length becomes getItemCount.
     */
    int[] icons = new int[]{R.mipmap.icon_charge_vip, R.mipmap.icon_charge_svip};

    String[] descriptions;

    private Context context;

    public ChargeAdapter2(Context context) {
        this.context = context;
    }

    public ChargeAdapter2(final Context context, final int[] iconIds) {
        this.context = context;
        this.icons = iconIds;
    }

    @Override
    public void onBindViewHolder(final ChargeViewHolder holder, int position) {
        holder.iconView.setImageResource(icons[position]);

        // A position past the end of descriptions is not written, so a recycled view keeps
        // whatever text it showed before.
        if (descriptions != null && descriptions.length > position) {
            holder.descView.setText(descriptions[position]);
        }
        // Every card shows the same session user; only the icon, description and colours differ
        // between positions.
        if (UserSession.getInstance().isLoggedIn()) {
            holder.nameView.setText(String.format(context.getString(R.string.user_id), UserSession.getInstance().userId));

            ImageLoader imageLoader = ImageLoader.getInstance(context);
            imageLoader.setPlaceholder(R.drawable.avatar_default, R.drawable.avatar_default);
            imageLoader.load(UserSession.getInstance().photo);
            imageLoader.into(holder.avatarView);
        } else {
            holder.nameView.setText("未登录");
            holder.avatarView.setImageResource(R.drawable.avatar_default);
        }

        // Both branches set the colours because holders are recycled between positions, and a
        // white card could otherwise keep the vip colour.
        if (position == 0) {
            holder.nameView.setTextColor(context.getColor(R.color.vip_text));
            holder.descView.setTextColor(context.getColor(R.color.vip_text));
        } else {
            holder.nameView.setTextColor(context.getColor(R.color.white));
            holder.descView.setTextColor(context.getColor(R.color.white));
        }
    }

    public void setDescriptions(String[] s) {
        descriptions = s;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    @Override
    public ChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_gallery, null);
        return new ChargeViewHolder(view);
    }

}
