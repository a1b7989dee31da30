/*
 * Shows the video samples of one type in a list, plays a tapped sample inline, and lets the user
 * adopt the sample's anchor voice. Samples are fetched once through SamplesManager when the page
 * is the first page or becomes visible. The result passes through the handler, which builds the
 * adapter and refreshes it. A single VideoView is created per view and moved into whichever row is
 * played, with playingPosition tracking that row (-1 for none). Choosing the same voice writes the
 * anchor into SettingsStore, posts a refresh event on RxBus and finishes the activity.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.VideoSamples;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.ui.adapter.SampleAdapter;
import com.my.peiyine.video.PortraitWhenFullScreenController;
import com.my.peiyine.video.cache.ProxyCache;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class VideoSamplesFragment2 extends BaseFragment implements View.OnClickListener {

    View rootView;

    RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Adapter position of the row holding the player, or -1 when nothing is playing; playItem,
     * releasePlayer and the idle listener keep it in step.
     */
    protected int playingPosition = -1;
    protected int lastPosition;
    protected VideoView videoView;
    protected CompleteView completeView;
    protected ErrorView errorView;
    protected PortraitWhenFullScreenController videoController;
    protected TitleView titleView;

    private int initialPosition;

    /**
     * Message 0 builds the adapter on the handler's thread once samples have arrived; any message
     * then refreshes the adapter if one exists.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what==0)
                initAdapter();
            if(adapter!=null) adapter.notifyDataSetChanged();
        }
    };

    VideoSamples samples;
    String videoType;
    SampleAdapter adapter;

    private void initAdapter() {
        // Skips setup when the host is gone or closing, since requireActivity below throws when
        // the fragment has no activity.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Built only once; the listeners route taps on the prepare view to playback and taps on
        // the same-voice button to anchor selection.
        if (adapter == null) {
            adapter = new SampleAdapter(requireActivity());
            adapter.setOnChildClickListener(R.id.prepare_view, (parent, view, position) -> onPrepareClick(parent, view, position));
            adapter.setOnChildClickListener(R.id.tv_same_voice, (parent, view, position) -> onSameVoiceClick(parent, view, position));
            adapter.setData(samples.getItems());
            layoutManager = new LinearLayoutManager(requireContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private void onPrepareClick(RecyclerView parent, View view, int position) {
        playItem(position);
    }

    private void onSameVoiceClick(RecyclerView parent, View view, int position) {
        VideoSamples.ItemsBean itemsBean = adapter.getItems().get(position);
        Anchor anchor = AnchorManager.instance().getAnchorByName(itemsBean.getAnchorname());
        // The row holds only an anchor name; a name AnchorManager does not know is shown in a
        // toast and tracked rather than applied.
        if (anchor == null) {
            toast("主播(" + itemsBean.getAnchorname() + ")调整中，请联系客服");
            EventTracker.trackAnchorError(itemsBean.getAnchorname());
        } else {
            applyAnchor(-1,anchor);
        }
    }

    private void releasePlayer() {
        videoView.release();
        // Leaves full screen and forces portrait so the next row plays in the list layout, then
        // marks nothing as playing.
        if (videoView.isFullScreen()) {
            videoView.stopFullScreen();
        }
        if (requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        playingPosition = -1;
    }

    /**
     * position is saved as the emotion position, and the same-voice path passes -1; speed is reset
     * to 50 on every anchor change.
     */
    private void applyAnchor(int position,Anchor item) {
        SettingsStore.getInstance().setIsSVipVoicePerson(item.getDetail().getAnchor().getIssvip());
        SettingsStore.getInstance().setVoicePersonId(item.getDetail().getAnchor().getId());
        SettingsStore.getInstance().setVoicePersonName(item.getDetail().getAnchor().getName());
        SettingsStore.getInstance().setVoiceSpeed(50);
        SettingsStore.getInstance().setVoiceLanguage(item.getDetail().getAnchor().getLg());
        SettingsStore.getInstance().setVoiceEmotionPosition(position);

        //通知主播变化了
        RxBus.get().post("refresh", new RefreshEvent<String>("anchor"));

        EventTracker.trackEvent("视频配音",item.getDetail().getAnchor().getId(),item.getDetail().getAnchor().getName());
        //关闭页面
        requireActivity().finish();
    }



    /**
     * Arguments carry the type used to fetch samples and the pager position; position 0 loads
     * eagerly in onCreateView.
     */
    public static VideoSamplesFragment2 newInstance(String type,int position){
        VideoSamplesFragment2 fragment=new VideoSamplesFragment2();
        Bundle bundle=new Bundle();
        bundle.putString("video_type",type);
        bundle.putInt("position",position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Returns result code 1000 with an empty intent before closing the activity.
        if (v.getId() == R.id.back) {
            Intent intent = new Intent();
            requireActivity().setResult(1000, intent);
            requireActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; position defaults to -1, so a missing value never
        // counts as the first page.
        videoType=getArguments().getString("video_type");
        initialPosition=getArguments().getInt("position",-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler_view, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Page 0, or a page already marked visible, loads at once. Other pages load when
        // setUserVisibleHint(true) reaches them.
        if(initialPosition==0 || getUserVisibleHint()) loadSamples();
        // Runs on each onCreateView, so playItem has a player and controller ready for the new
        // rows.
        initPlayer();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onReleaseResources();
        // Releases the player along with the view, so a playing sample stops when its list is torn
        // down.
        if(videoView!=null) videoView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoView!=null){
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoView!=null){
            videoView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("video_type",videoType);
    }

    public void onReleaseResources(){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // recyclerView is null until onCreateView, which then checks the hint itself; the samples
        // guard in loadSamples stops repeat visibility changes from refetching once a result is
        // in.
        if(isVisibleToUser && recyclerView != null){
            loadSamples();
        }
    }

    protected void initPlayer() {
        videoView = new VideoView(requireActivity());
        videoView.setOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //空闲时移除播放器并重置状态
                if (playState == BaseVideoView.STATE_IDLE) {
                    // On idle the player is detached from its row, and the old position moves to
                    // lastPosition before playingPosition is cleared.
                    ImageLoader.releaseVideoView(videoView);
                    lastPosition=playingPosition;
                    playingPosition = -1;
                }
            }
        });

        // Error, completion, title, VOD controls and gestures are layered on one controller, with
        // orientation following enabled on it.
        videoController = new PortraitWhenFullScreenController(requireActivity());
        errorView =new ErrorView(requireActivity());
        videoController.addControlComponent(errorView);
        completeView =new CompleteView(requireActivity());
        videoController.addControlComponent(completeView);
        titleView =new TitleView(requireActivity());
        videoController.addControlComponent(titleView);
        videoController.addControlComponent(new VodControlView(requireActivity()));
        videoController.addControlComponent(new GestureView(requireActivity()));
        videoController.setEnableOrientation(true);
        videoView.setVideoController(videoController);
    }

    void loadSamples(){
        // Fetches at most once per fragment after a success; onFail leaves samples null, so a
        // later visibility change can try again.
        if(samples!=null) return;
        // The fetch is only attempted when getVideoSamples() returns true.
        if(SamplesManager.instance().getVideoSamples()){
            SamplesManager.instance().getVideoSamplesByType(new SamplesManager.SamplesListener<VideoSamples>() {
                @Override
                public void onSuccess(VideoSamples result) {
                    samples=result;
                    if(samples!=null){
                        // Records the item count for debug logging before handing the result to
                        // the handler as message 0.
                        DebugLogger.setSampleCount(samples.getItems().size());
                    }
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFail() {

                }
            },videoType);
        }
    }

    protected void playItem(int position) {
        //若重复点击播放同一个视频则不处理任何事件
        if (playingPosition == position) {
            return;
        }
        //关闭上一个视频播放
        if (playingPosition != -1) {
            releasePlayer();
        }
        VideoSamples.ItemsBean item = adapter.getItems().get(position);
        DebugLogger.setSampleJson(new Gson().toJson(item));
        // The item URL is passed through ProxyCache, and the returned proxy URL is what the player
        // loads.
        String proxyUrl=ProxyCache.getProxy(requireActivity()).getProxyUrl(item.getVideourl());
        DebugLogger.logVideoUrl(item.getVideourl());
        videoView.setUrl(proxyUrl);
        titleView.setTitle(item.getTitle());
        //根据位置获取viewHolder
        View itemView = layoutManager.findViewByPosition(position);
        // A row scrolled off screen has no view; the URL and title are set but playback does not
        // start, and playingPosition stays -1.
        if(itemView == null) return;
        // Relies on SampleAdapter storing its ViewHolder as the item view's tag.
        SampleAdapter.ViewHolder viewHolder = (SampleAdapter.ViewHolder) itemView.getTag();
        //把列表中预置的控制视图添加到控制器中
        videoController.addControlComponent(viewHolder.controlView, true);
        //播放前，释放并将之前的VideoView移除
        ImageLoader.releaseVideoView(videoView);
        //把视频播放视图添加的列表中
        viewHolder.playerContainer.addView(videoView, 0);
        //把VideoView注册到VideoViewManager
        VideoViewManager.instance().add(videoView, "list");
        // The player sits at index 0 so the row's other children draw above it; start runs only
        // after the player is attached and registered.
        videoView.start();
        //记录播放位置
        playingPosition = position;
    }

}
