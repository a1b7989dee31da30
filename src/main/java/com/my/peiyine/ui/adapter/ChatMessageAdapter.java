/*
 * Backs a RecyclerView of VoicePerson items, where each item's type picks a left or right message
 * row or a sound-effect row. Each item carries two per-row flags, playType and isExpand;
 * updatePlayType and toggleExpand change them and notify only the affected rows, and the holders'
 * bindView methods turn them into the sound icon state and the menu visibility. moveUp and
 * moveDown swap two neighbouring items in the backing list and rebind both rows. Toasts go through
 * ToastHelper, with the adapter itself passed as the ToastCapable.
 */
package com.my.peiyine.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.VoicePerson;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.ui.adapter.rv.ListAdapter2;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import com.my.utils.strings.StringUtil;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class ChatMessageAdapter extends ListAdapter2<VoicePerson> implements ToastCapable {

    public ChatMessageAdapter(Context context) {
        super(context);
    }

    /**
     * 更新播放状态
     *
     * @param position 列表位置，-1 时只清除正在播放的项
     * @param type     播放状态，1 为正在播放
     */
    public void updatePlayType(int position, int type) {
        DebugLogger.log("position = " + position + ";type = " + type);
        if (getItems() == null) {
            return;
        }
        // Starting playback, or passing -1, clears the first item found with playType 1; the loop
        // stops there, so at most one item is expected to be playing. Example: item 2 is playing
        // and (5, 1) arrives, so item 2 becomes 0, item 5 becomes 1, and both rows are notified.
        if (type == 1 || position == -1) {  //只要有下播放 上面就要把正在播放的状态清除
            for (int i = 0; i < getListSize(); i++) {
                if (getItems().get(i).playType == 1) {
                    getItems().get(i).playType = 0;
                    notifyItemChanged(i);
                    break;
                }

            }
        }
        // -1 only clears, and an index past the end is ignored; any other position must be a valid
        // non-negative index.
        if (position == -1 || position >= getListSize()) {
            return;
        }
        getItems().get(position).playType = type;
        notifyItemChanged(position);
    }

    /**
     * 说明：展开或收起指定位置的菜单，同时收起其他已展开的项
     *
     * @param position 点击位置
     */
    public void toggleExpand(int position) {
        // Collapses the first other expanded item, then flips the clicked one, so at most one menu
        // is open, and clicking an open item closes it.
        for (int i = 0; i < getListSize(); i++) {
            if (getItem(i).isExpand && position != i) {
                getItem(i).isExpand = false;
                notifyItemChanged(i);
                break;
            }
        }
        getItem(position).isExpand = !getItem(position).isExpand;
        notifyItemChanged(position);
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gives the left layout, 1 the right layout, and any other value the sound-effect
        // row.
        if (viewType == 0) {
            return new MessageHolder(R.layout.item_msg_left);
        } else if (viewType == 1) {
            return new MessageHolder(R.layout.item_msg_right);
        } else {
            return new SoundEffectHolder();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the item's type field.
        return getItem(position).type;
    }

    /**
     * position 位置上移
     *
     * @param position list脚标 0开始
     * @return 是否成功移动
     */
    public boolean moveUp(int position) {
        // Position 0 cannot move up, so the user gets a toast and the list stays as it is.
        if (getItems() == null || position == 0) {
            toast("已经到顶啦");
            return false;                    //已经到顶就不进行移动
        }
        VoicePerson bean1 = getItems().get(position);
        VoicePerson bean2 = getItems().get(position - 1);
        // The higher index is removed first so the lower index still points at the right item.
        // Example: [A,B,C] at 2 becomes [A,B], then [A], then [A,C], then [A,C,B].
        getItems().remove(position);
        getItems().remove(position - 1);
        getItems().add(position - 1, bean1);
        getItems().add(position, bean2);
        // Both swapped rows are rebound in place rather than animated as a move.
        notifyItemRangeChanged(position - 1, 2);
        return true;
    }

    /**
     * position位置下移
     *
     * @param position list脚标 0开始
     * @return 是否成功移动
     */
    public boolean moveDown(int position) {

        // The last index cannot move down, so the user gets a toast and the method returns false.
        if (getItems() == null || position == getItems().size() - 1){
            toast("已经到底啦");
            return false;
        } //已经到底就不进行移动

        VoicePerson voicePerson = getItems().get(position);
        VoicePerson voicePerson2 = getItems().get(position + 1);
        // position+1 is removed before position to keep indices valid. Example: [A,B,C] at 0
        // becomes [A,C], [C], [B,C], [B,A,C].
        getItems().remove(position + 1);
        getItems().remove(position);
        getItems().add(position, voicePerson2);
        getItems().add(position + 1, voicePerson);
        notifyItemRangeChanged(position, 2);
        return true;

    }

    @Override
    public void toast(CharSequence text) {
        ToastHelper.showToast(this, text);
    }

    @Override
    public void toast(Object message, long duration) {
        ToastHelper.showToast(this, message, duration);
    }

    private final class SoundEffectHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        /**
         * Field initializers run right after the super constructor has received the layout id,
         * just like the assignments in the constructor body.
         */
        private final TextView contentView = findView(R.id.content_tv);
        private final ImageView soundIcon = findView(R.id.msg_sound_iv);
        private final ImageView upIcon;
        private final ImageView downIcon;
        private final ImageView removeIcon;
        private final LinearLayoutCompat menuLayout;

        public SoundEffectHolder() {
            super(R.layout.item_msg_sound_effect);
             upIcon = findView(R.id.up_iv);
             downIcon = findView(R.id.down_iv);
             removeIcon = findView(R.id.remove_iv);
             menuLayout = findView(R.id.menu_llc);
        }

        @Override
        public void bindView(int position) {
            VoicePerson chatListBean = ChatMessageAdapter.this.getItem(position);
            contentView.setText(chatListBean.input);
            // Every branch sets its view state explicitly, because the holder may be reused for a
            // different item.
            if (chatListBean .isExpand){
                menuLayout.setVisibility(View.VISIBLE);
            }else {
                menuLayout.setVisibility(View.GONE);
            }
            // A synthesized, playing item gets the frame animation started; a synthesized idle
            // item gets the static sound icon; an item that is not synthesized gets the dot shape.
            if (chatListBean .isSynthesized()){
                if (chatListBean.playType == 1){
                    soundIcon.setImageResource(R.drawable.play_anim);
                    ((AnimationDrawable) soundIcon.getDrawable()).start();
                }else {
                    soundIcon.setImageResource(R.mipmap.ic_msg_sound);
                    soundIcon.clearAnimation();
                }
            }else {
                soundIcon.clearAnimation();
                soundIcon.setImageResource(R.drawable.shape_point_cfe586f_r5);
            }
        }
    }

    private final class MessageHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        private final TextView nameView = findView(R.id.name_tv);
        private final TextView contentView = findView(R.id.content_tv);
        private final ImageView avatarView = findView(R.id.head_iv);
        private final ImageView svipIcon = findView(R.id.svip_iv);
        private final ImageView soundIcon = findView(R.id.msg_sound_iv);
        private final ImageView upIcon;
        private final ImageView downIcon;
        private final ImageView removeIcon;
        private final LinearLayoutCompat menuLayout;

        public MessageHolder(int itemView) {
            super(itemView);
            upIcon = findView(R.id.up_iv);
            downIcon = findView(R.id.down_iv);
            removeIcon = findView(R.id.remove_iv);
            menuLayout = findView(R.id.menu_llc);
        }

        @Override
        public void bindView(int position) {
            VoicePerson chatListBean = ChatMessageAdapter.this.getItem(position);
            String name = chatListBean.name;
            // An empty name is replaced by "--" and written back into the item, so the avatar
            // lookup below searches for "--".
            if (StringUtil.isEmpty(name)) {
                name = "--";
                chatListBean.name = name;
            }
            nameView.setText(name);
            // Empty input shows blank text, so a recycled row does not keep the old text.
            if (StringUtil.isEmpty(chatListBean.input)){
                contentView.setText("");
            }else {
                contentView.setText(chatListBean.input);
            }

            //设置头像，如果有网络地址则从网络加载
            if (TextUtils.isEmpty(chatListBean.iconUrl)) {
                //没有网络地址时按主播名查找头像
                Anchor anchor = AnchorManager.instance().getAnchorByName(chatListBean.name);
                // With no icon URL, a known anchor's avatar is loaded from the anchor, and an
                // unknown name falls back to the default avatar.
                if (anchor != null) {
                    ImageLoader.load(ChatMessageAdapter.this.getContext(), avatarView, anchor);
                } else {
                    avatarView.setImageResource(R.drawable.avatar_default);
                }
            } else {
                // An icon of -1 is replaced with the default avatar and stored, and that one
                // resource is passed for both placeholder arguments.
                if (-1 == chatListBean.icon) {
                    chatListBean.icon = R.drawable.avatar_default;
                }
                ImageLoader imageLoader = ImageLoader.with(ChatMessageAdapter.this.getContext());
                imageLoader.setPlaceholder(chatListBean.icon, chatListBean.icon);
                imageLoader.load(chatListBean.iconUrl);
                imageLoader.into(avatarView);
            }
            // The svip badge is shown only for items with issvip set.
            if (chatListBean.issvip) {
                svipIcon.setVisibility(View.VISIBLE);
            } else {
                svipIcon.setVisibility(View.GONE);
            }

            if (chatListBean .isExpand){
                menuLayout.setVisibility(View.VISIBLE);
            }else {
                menuLayout.setVisibility(View.GONE);
            }
            // Same three-way sound icon choice as the sound-effect row: animated while playing,
            // static when synthesized, dot otherwise.
            if (chatListBean .isSynthesized()){
               if (chatListBean.playType == 1){
               soundIcon.setImageResource(R.drawable.play_anim);
               ((AnimationDrawable) soundIcon.getDrawable()).start();
               }else {
                   soundIcon.setImageResource(R.mipmap.ic_msg_sound);
                 soundIcon.clearAnimation();
               }
               }else {
                   soundIcon.clearAnimation();
                   soundIcon.setImageResource(R.drawable.shape_point_cfe586f_r5);
           }
        }
    }
}
