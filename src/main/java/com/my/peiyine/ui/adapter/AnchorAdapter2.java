/*
 * Binds a list of Anchor entries into list rows that show name, description, badge, avatar, an
 * emotion count and a favourite state, and wires each row's play, card and favourite controls. A
 * play tap goes through playAnchor, which stops other playback, restores the previously marked row
 * and hands a sample URL to this adapter's own PlayerController. The controller reports back
 * through onStart, onPrepared, onPause and onStop, which flip the playing flag and repaint the
 * button held in playingView. On each rebind, selectedPosition, playingPosition and
 * currentPosition decide which row is drawn as playing. A favourite tap asks for storage
 * permission, stores the anchor, then notifies the select listener and redraws.
 */
package com.my.peiyine.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.meetsl.scardview.SCardView;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.play.PlayerController;
import com.my.peiyine.bl.bizinterface.model.AnchorCollectionBean;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.business.db.AnchorCollectionDao;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorAdapter2 extends BaseAdapter implements PlayerController.PlayerListener {
    /**
     * Row data; getCount treats null as an empty list, and getView reads it by position.
     */
    private List<Anchor> anchors;
    /**
     * Set true by onStart and false by onPause and onStop; playAnchor uses it to decide whether to
     * stop the player and whether a tap only stops playback.
     */
    private boolean playing = false;
    /**
     * Row index of the last play tap, parsed from the play layout's tag.
     */
    private int selectedPosition = -1;
    /**
     * Snapshot of currentPosition taken when playback starts; a row is drawn as playing only while
     * currentPosition still equals it.
     */
    private int playingPosition = -1;
    /**
     * The pos value last passed to setAnchors.
     */
    int currentPosition = 0;
    private PlayerController player;
    private OnRefreshListener refreshListener;
    /**
     * Play layout of the row whose button reflects player state; getView reassigns or clears it as
     * row views are recycled.
     */
    private View playingView;
    /**
     * Passed with savedIndex to the select listener after a favourite is stored; playAnchor resets
     * it to -1 in emotion mode.
     */
    int savedPosition = -1;
    int savedIndex = -1;
    /**
     * Either "9", or "99" combined with an anchor type that contains ",9" or "9,", turns on the
     * emotion-sample behaviour in playAnchor and getView.
     */
    String sampleMode;
    OnSampleSelectListener selectListener;
    OnAnchorActionListener callback;

    Context context;
    /**
     * Creates a dedicated PlayerController and registers this adapter as its listener, so its
     * playback events drive the row buttons.
     */
    public AnchorAdapter2(Context _ctx) {
        this.context = _ctx;
        player = new PlayerController();
        player.setListener(this);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnSampleSelectListener {
        void onSelect(int savedPos, int index, String sampleMode);
    }

    public interface OnAnchorActionListener {
        void onSelect(int savedPos, int position, String mode);
    }

    /**
     * Row view cache, stored as the convertView tag so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView nameTv;
        TextView emotionalQuantityTv;
        RelativeLayout playLayout;
        RelativeLayout collectionLayout;
        TextView descTv;
        ImageView icon;
        ImageView newIv;
        ImageView recommendIv;
        RecyclerView emotionList;
        SCardView anchorCard;
        LinearLayout rootLayout;
        ImageView playIv;
        TextView playTv;
        ImageView collectionIv;
        TextView collectionTv;
    }

    /**
     * Posts "stop_play" under the "refresh" tag and stops PlayerService first, so other playback
     * ends before this sample starts. The row index comes from the tag that getView set to the
     * position.
     */
    private void playAnchor(String anchorType, View v) {
        RxBus.get().post("refresh", new RefreshEvent<String>("stop_play"));
        Intent stopIntent = new Intent(context, PlayerService.class);
        context.stopService(stopIntent);
        selectedPosition = Integer.parseInt(v.getTag().toString());
        Anchor anchor = anchors.get(selectedPosition);
        // Example: in mode "99", type "1,9" contains ",9" and qualifies, while type "9" contains
        // neither pattern and does not; in mode "9" the type is not checked.
        if ("9".equals(sampleMode) || ("99".equals(sampleMode) && (anchorType.contains(",9") || anchorType.contains("9,")))) {
            savedPosition = -1;
            AudioPlayer.release();
        }
        // The previous row is reset to its idle icon and label before anything else, so only the
        // new row can end up marked.
        if (playingView != null) {
            // 上一个播放项恢复为播放按钮
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            TextView tv = playingView.findViewById(R.id.play_tv);
            tv.setText("播放");
            ImageView iv = playingView.findViewById(R.id.play_iv);
            iv.setBackgroundResource(R.drawable.anchor_pause);
        }
        // A second tap on the row already playing stops the player and returns here, so the play
        // button works as a stop toggle.
        if (playing) {
            if (player != null) {
                player.stop();
            }
            if (playingView != null && v.getTag().equals(playingView.getTag())) {
                return;
            }
        }
        // Records the tapped row and the page value it belongs to, for getView's highlight check.
        playingView = v;
        playingPosition = currentPosition;
        String url = "";
        // In emotion mode the first sample named "默认情绪" is used. The null check sits in the loop
        // condition, so an anchor without samples skips the search.
        if ("9".equals(sampleMode) || ("99".equals(sampleMode) && (anchorType.contains(",9") || anchorType.contains("9,")))) {
            // 期望播放 '默认情绪'
            for (int j=0; anchor.getDetail().getSample() != null && j<anchor.getDetail().getSample().size(); j++) {
                if (anchor.getDetail().getSample().get(j).getName().equals("默认情绪")) {
                    url = anchor.getDetail().getSample().get(j).getUrl(); break;
                }
            }
        }
        // Falls back to the anchor's own URL when emotion mode is off or no matching sample has a
        // non-empty URL.
        if (com.my.utils.strings.StringUtil.isEmpty(url)) {
            url = anchor.getDetail().getAnchor().getUrl();
        }
        player.setUrl(url);
        AudioPlayer.release();
    }

    /**
     * Requests MANAGE_EXTERNAL_STORAGE through XXPermissions with an interceptor. The favourite is
     * written only when every requested permission is granted.
     */
    private void collectAnchor(View v) {
        // 声优收藏
        XXPermissions.with(context)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .interceptor(new ExternalStoragePermissionInterceptor())
            .request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (allGranted) {
                        MyApplication.getInstance().initUmeng();
                        // Row index from the tag that getView put on the collection layout.
                        int position = Integer.parseInt(v.getTag().toString());
                        AnchorDetail anchorDetail = anchors.get(position).getDetail();
                        AnchorCollectionBean anchorCollectionBean = new AnchorCollectionBean();
                        anchorCollectionBean.setAnchorId(anchorDetail.getAnchor().getId());
                        anchorCollectionBean.setName(anchorDetail.getAnchor().getName());
                        anchorCollectionBean.setType(anchorDetail.getAnchor().getType());
                        // getView checks isCollected with the same id and name, so the redraw
                        // below switches this row's label to "已收藏".
                        AnchorCollectionDao.getInstance().insert(anchorCollectionBean);
                        if (selectListener != null) {
                            selectListener.onSelect(savedPosition, savedIndex, sampleMode);
                        }
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    // A denial is passed to the callback's default handling; nothing is stored.
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                }
            });
    }

    @Override
    public int getCount() {
         return anchors != null ? anchors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Anchor; callers that need the row data use
        // getAnchors.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout parameters are not taken from
            // the list.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.adapter_anchor2, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = convertView.findViewById(R.id.name);
            viewHolder.emotionalQuantityTv = convertView.findViewById(R.id.emotional_quantity_tv);
            viewHolder.playLayout = convertView.findViewById(R.id.play_layout);
            viewHolder.collectionLayout = convertView.findViewById(R.id.collection_layout);
            viewHolder.descTv = convertView.findViewById(R.id.desc);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.newIv = convertView.findViewById(R.id.m_new_iv);
            viewHolder.recommendIv = convertView.findViewById(R.id.m_recomment_iv);
            viewHolder.emotionList = convertView.findViewById(R.id.m_emotion_lv);
            viewHolder.anchorCard = convertView.findViewById(R.id.anchor);
            viewHolder.rootLayout = convertView.findViewById(R.id.m_root_ll);
            viewHolder.playIv = convertView.findViewById(R.id.play_iv);
            viewHolder.playTv = convertView.findViewById(R.id.play_tv);
            viewHolder.collectionIv = convertView.findViewById(R.id.collection_iv);
            viewHolder.collectionTv = convertView.findViewById(R.id.collection_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon shows anchor_play only on the selected row of the page that started playback,
        // and only while the player is playing or paused. Both branches hide the progress wheel,
        // so a rebind during loading clears it.
        if (currentPosition == playingPosition && position == selectedPosition && (player.isPlaying() || player.isPaused())) {
            // 播放/暂停中显示播放按钮
            viewHolder.playIv.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIv.setBackgroundResource(R.drawable.anchor_play);
        } else {
            // 默认显示播放按钮
            viewHolder.playIv.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIv.setBackgroundResource(R.drawable.anchor_pause);
        }
        // Keeps playingView on the recycled layout now showing the playing row. If a recycled
        // layout that held that row now shows another position, playingView is cleared so player
        // callbacks do not repaint the wrong row.
        if (currentPosition == playingPosition && position == selectedPosition) {
            playingView = viewHolder.playLayout;
        } else if (playingView == viewHolder.playLayout) {
            playingView = null;
        }
        AnchorDetail anchorDetail = anchors.get(position).getDetail();
        String anchorType = anchorDetail.getAnchor().getType();
        // 声优名称
        if (com.my.utils.strings.StringUtil.isNotEmpty(anchorDetail.getAnchor().getName())) {
            viewHolder.nameTv.setText(anchorDetail.getAnchor().getName());
        }
        // 声优描述
        if (com.my.utils.strings.StringUtil.isNotEmpty(anchorDetail.getAnchor().getCharacter())) {
            viewHolder.descTv.setText(anchorDetail.getAnchor().getCharacter());
        }
        // Badge order: SVIP first, then an empty tag shows the plain tag icon, "1" shows the new
        // badge and "2" shows the recommend badge. Any other tag value changes neither view.
        if (anchorDetail.getAnchor().getIssvip() != null && anchorDetail.getAnchor().getIssvip().equals("1")) {
            // SVIP角标
            viewHolder.recommendIv.setVisibility(View.GONE);
            viewHolder.newIv.setVisibility(View.VISIBLE);
            viewHolder.newIv.setImageResource(R.mipmap.icon_anchor_svip);
        } else if (com.my.utils.strings.StringUtil.isEmpty(anchorDetail.getAnchor().getTag())) {
            // 当前无角标
            viewHolder.recommendIv.setVisibility(View.GONE);
            viewHolder.newIv.setVisibility(View.VISIBLE);
            viewHolder.newIv.setImageResource(R.mipmap.icon_anchor_tag);
        } else if (anchorDetail.getAnchor().getTag().equals("1")) {
            // 新人角标
            viewHolder.newIv.setVisibility(View.VISIBLE);
            viewHolder.newIv.setImageResource(R.mipmap.icon_anchor_new);
            viewHolder.recommendIv.setVisibility(View.GONE);
        } else if (anchorDetail.getAnchor().getTag().equals("2")) {
            // 推荐角标
            viewHolder.newIv.setVisibility(View.GONE);
            viewHolder.recommendIv.setVisibility(View.VISIBLE);
        }
        // 声优头像
        if (anchors.get(position) != null) {
            // 加载头像
            ImageLoader.load((Activity) context, viewHolder.icon, anchors.get(position));
        } else {
            viewHolder.icon.setImageResource(R.drawable.avatar_default);
        }
        // Example: an anchor with three samples in emotion mode shows "3种情绪"; without a sample
        // list, the count is hidden.
        if ("9".equals(sampleMode) || ("99".equals(sampleMode) && (anchorType.contains(",9") || anchorType.contains("9,")))) {
            List<AnchorDetail.SampleBean> sampleBeans = anchors.get(position).getDetail().getSample();
            if (sampleBeans != null) {
                viewHolder.emotionalQuantityTv.setVisibility(View.VISIBLE);
                viewHolder.emotionalQuantityTv.setText(String.format("%d种情绪", sampleBeans.size()));
            } else {
                viewHolder.emotionalQuantityTv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.emotionalQuantityTv.setVisibility(View.GONE);
        }
        if (AnchorCollectionDao.getInstance().isCollected(anchorDetail.getAnchor().getId(), anchorDetail.getAnchor().getName())) {
            viewHolder.collectionIv.setImageResource(R.mipmap.anchor_collectioned);
            viewHolder.collectionTv.setText("已收藏");
        } else {
            viewHolder.collectionIv.setImageResource(R.mipmap.anchor_collection);
            viewHolder.collectionTv.setText("收藏");
        }
        // The emotion list and root layout are always hidden here and the play control is always
        // shown.
        viewHolder.emotionList.setVisibility(View.GONE);
        viewHolder.rootLayout.setVisibility(View.GONE);
        viewHolder.playLayout.setVisibility(View.VISIBLE);
        // 播放
        viewHolder.playLayout.setTag(position);
        viewHolder.playLayout.setOnClickListener(v -> playAnchor(anchorType, v));
        // 声优卡片
        viewHolder.anchorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置语音为非情感配音模式
                SettingsStore.getInstance().setIsVoiceEmotion(false);
                SettingsStore.getInstance().setVoiceEmotion("");
                SettingsStore.getInstance().setVoiceDegree("");
                String sMode = sampleMode;
                if ("9".equals(sampleMode) && (anchorType.contains(",9") || anchorType.contains("9,"))) {
                    playingPosition = -1;
                    resetPlayingView();
                    notifyDataSetChanged();
                    sMode = "9";
                }
                // 回调选中的声优
                callback.onSelect(-1, position, sMode);
            }
        });
        // 收藏
        viewHolder.collectionLayout.setTag(position);
        viewHolder.collectionLayout.setOnClickListener(v -> collectAnchor(v));
        return convertView;
    }

    @Override
    public void onPrepared() {
        // Once the source is ready, the row shows the "暂停" label with the anchor_play icon and the
        // loading wheel is hidden.
        if (playingView != null) {
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            TextView tv = playingView.findViewById(R.id.play_tv);
            tv.setText("暂停");
            ImageView iv = playingView.findViewById(R.id.play_iv);
            iv.setBackgroundResource(R.drawable.anchor_play);
        }
    }

    @Override
    public void onStart() {
        // On start the row shows the loading wheel in place of the icon until onPrepared swaps
        // them back; the refresh listener is told if one is set.
        playing = true;
        if (playingView != null) {
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
            playingView.findViewById(R.id.play_iv).setVisibility(View.GONE);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onStop() {
        playing = false;
    }

    public void setCallback(OnAnchorActionListener _cb) {this.callback = _cb;}

    @Override
    public void onPause() {
        // Restores the "播放" label and idle icon on the row but leaves playingView set, so a later
        // tap on it is treated as the same row.
        playing = false;
        if (playingView != null) {
            // 播放/暂停中显示播放按钮
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            TextView tv = playingView.findViewById(R.id.play_tv);
            tv.setText("播放");
            ImageView iv = playingView.findViewById(R.id.play_iv);
            iv.setBackgroundResource(R.drawable.anchor_pause);
        }
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }

    /**
     * Does not redraw; the caller must call notifyDataSetChanged for the new list or position to
     * appear.
     */
    public void setAnchors(List<Anchor> anchors, int pos) {
        this.anchors = anchors;
        this.currentPosition = pos;
    }

    public void setSelectListener(OnSampleSelectListener _l) {
        this.selectListener = _l;
    }

    public void setSampleMode(String mode) {
        this.sampleMode = mode;
    }

    public void resetPlayingView() {
        // Acts only while the player reports playing; a paused player and its row are left
        // unchanged.
        if (player.isPlaying()) {
            player.stop();
            if (playingView != null) {
                // 播放/暂停中显示播放按钮
                playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
                TextView tv = playingView.findViewById(R.id.play_tv);
                tv.setText("播放");
                ImageView iv = playingView.findViewById(R.id.play_iv);
                iv.setBackgroundResource(R.drawable.anchor_pause);
            }
        }
    }
}
