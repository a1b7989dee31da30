/*
 * Runs a multi-role dubbing screen: the user picks an anchor from a grid, types lines that become
 * VoicePerson rows in a chat-style list, and each row is synthesized through SynthesizerManage and
 * played through PlayerController. playVoice is the central step and is entered again from
 * onSynthesizeEnd after each synthesis and from the player's completion callback. The fields
 * playMode, currentIndex, playingIndex and previewMode decide whether it plays one row, walks the
 * whole list in preview, or only synthesizes every row for export. Once export passes the last
 * row, exportToTts joins the rows' audio with FFmpeg, converts it and opens TTsSettingsActivity2
 * with the gathered TTSData and the leading and trailing pause lengths. The row list is saved
 * through SettingsStore after edits and in onDestroy, and RxBus "refresh" events reload anchors,
 * background music or the whole list.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.base.play.PlayerController;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.base.ui.BaseRecyclerAdapter;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.BaseSynthesizer;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.bl.tts.VoicePerson;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.MessageCallback;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.EditTextDialog;
import com.my.peiyine.dialog.InfoDialog;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.peiyine.ui.adapter.ChatMessageAdapter;
import com.my.peiyine.ui.adapter.UseAnchorAdapter;
import com.my.peiyine.ui.bgmusic.SelectMusicActivity;
import com.my.peiyine.ui.bgmusic.SoundEffectActivity;
import com.my.peiyine.ui.tts.AnchorActivity;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.DelayTimeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import app.core.file.FileManager;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 多角色配音
 */
public class MultiDubbingFragment extends BaseFragment implements View.OnClickListener,
        DelayTimeView.OnProgressListener,
        BaseSynthesizer.SynthesizerManageListener,
        Dispatchable {

    /**
     * 是否展示yzs主播
     */
    boolean showYzs;
    /**
     * Inflated layout root; initViews looks up every child view from it, so onCreateView must
     * assign it before calling initViews.
     */
    private View rootView;
    /**
     * Grid of recent anchors backed by anchorBeans; the cell at position anchorBeans.size() is
     * handled as "more voices" and opens the full anchor picker.
     */
    private GridView anchorGrid;
    //按钮包裹
    private LinearLayoutCompat menuLl;
    /**
     * Shown by setPanelVisible(true) in place of the menu, the anchor grid and the play/export
     * row.
     */
    private LinearLayoutCompat delayPanel;
    private TextView leftTv;
    private TextView rightTv;
    private EditText inputEt;
    private TextView sendTv;
    private RecyclerView msgRv;
    /**
     * Pause-length slider; this fragment is its progress listener, and onProgress rewrites
     * pauseTag from its value.
     */
    DelayTimeView pauseView;
    private TextView progressTv;
    private TextView bgSoundTv;
    private TextView playTv;
    private TextView exportTv;
    private LinearLayoutCompat playExportLl;
    /**
     * Adapter for the anchor grid; its selected position marks the anchor that the send button
     * uses for new rows.
     */
    UseAnchorAdapter anchorAdapter;
    /**
     * Receives voicePersons in initViews; click positions it reports are used to index both its
     * items and voicePersons.
     */
    private ChatMessageAdapter chatAdapter;
    /**
     * Used for every smooth scroll and for jumping to the newest row after one is appended.
     */
    LinearLayoutManager layoutManager;
    //配音播放器
    private PlayerController playerController;
    /**
     * Built once by getPlayerListener and reused, so the PlayerController always reports to the
     * same listener.
     */
    private PlayerController.PlayerListener playerListener;
    /**
     * Created on demand in showLoading; onSynthesizeCombine can set it to null so the next
     * showLoading builds a new one.
     */
    LoadingDialog loadingDialog;
    /**
     * A new LinearSmoothScroller is built for each scroll request; SNAP_TO_ANY scrolls only as far
     * as needed to bring the target row into view.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Background music chosen by refreshDownloadTask; when a preview starts, playVoice plays its
     * localPath alongside the first row.
     */
    private DownloadTask selectedTask;
    /**
     * The dialogue rows, read from SettingsStore when the fragment is constructed and written back
     * after sends, edits, added sound effects and in onDestroy.
     */
    private List<VoicePerson> voicePersons = SettingsStore.getInstance().getMultiVoiceList();
    /**
     * Recent anchors from SettingsStore.getVoiceList2; grid positions below its size index
     * directly into it.
     */
    List<AnchorDetail.AnchorBean> anchorBeans = new ArrayList<>();
    /**
     * Seconds of pause tags stripped by splitTextTags from the start of the first row and the end
     * of the last row; exportToTts passes them as the "start" and "end" extras.
     */
    float startOffset, endOffset;
    /**
     * Text inserted at the input cursor by the insert button; starts as a half-second tag and is
     * replaced by onProgress whenever the slider moves.
     */
    String pauseTag = "[0.5秒]";
    //设置当前播放模式，1：试听模式 2：导出模式;0:普通单个播放模式
    //注意：同步导出当中播放，让位于导出模式
    private int playMode = 0;
    /**
     * Created in initPlayer and handed to UserManager; the same object is refilled for every
     * synthesis request and finally carries the combined export data.
     */
    private TTSData ttsData = null;
    //正在合成
    private int currentIndex = -1;
    //正在播放
    private int playingIndex = -1;
    /**
     * Set by previewAll so that the first synthesized row played in a preview also starts the
     * background music; playVoice clears it right after, so the music starts once per preview.
     */
    boolean previewMode = false;

    /**
     * New rows are placed by this tab choice: the send button gives type 1 when the right tab is
     * selected and type 0 otherwise.
     */
    private void selectTab(boolean isLeft) {
        leftTv.setSelected(isLeft);
        rightTv.setSelected(!isLeft);
    }

    /**
     * Must run before any playback call, since playVoice, stopPlayback and the completion handling
     * use playerController and ttsData; onCreateView calls it after initViews.
     */
    private void initPlayer() {
        playerController = new PlayerController();
        playerController.setListener(getPlayerListener());
        ttsData = new TTSData();
        UserManager.getInstance().setTtsData(ttsData);
    }

    //删除
    private void onRemoveClick(RecyclerView parent, View view, int pos) {
        // Playback is stopped and the row's audio files are cleared before the row leaves the
        // list, so the player is not left on a file that belongs to a removed row; the whole list
        // is rebound because every later row's position shifts by one.
        if (chatAdapter.getItems() != null) {
            stopPlayback();
            voicePersons.get(pos).clearPathFiles();
            chatAdapter.getItems().remove(pos);
            chatAdapter.notifyDataSetChanged();
        }
    }

    //长按文本
    private boolean onContentLongClick(RecyclerView parent, View view, int pos) {
        //展开
        chatAdapter.toggleExpand(pos);
        // Returns true so the long press counts as handled.
        return true;
    }

    //向左
    private void onLeftClick(RecyclerView parent, View view, int pos) {
        // Type 0 places a row on the left and type 1 on the right; when the row is already on the
        // requested side only a toast is shown, otherwise just that row is rebound.
        if (voicePersons.get(pos).type == 0) {
            ToastUtil.show(getActivity(), getString(R.string.已经居左啦));
        } else {
            voicePersons.get(pos).type = 0;
            chatAdapter.notifyItemChanged(pos);
        }
    }

    //向右
    private void onRightClick(RecyclerView parent, View view, int pos) {
        // Mirror of onLeftClick for the right side, setting type 1.
        if (voicePersons.get(pos).type == 1) {
            ToastUtil.show(getActivity(), getString(R.string.已经居右啦));
        } else {
            voicePersons.get(pos).type = 1;
            chatAdapter.notifyItemChanged(pos);
        }
    }

    //向下
    private void onDownClick(RecyclerView parent, View view, int pos) {
        // Scrolls only if the adapter reports that the move happened; the target pos + 1 is where
        // the row now sits, so moving row 3 down scrolls to row 4.
        if (chatAdapter.moveDown(pos)) {
            smoothScroller = new LinearSmoothScroller(requireContext()) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_ANY;
                }
            };
            smoothScroller.setTargetPosition(pos + 1);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    //上移
    private void onMoveUpClick(RecyclerView parent, View view, int positon) {
        // Scrolls only after a successful move; positon - 1 is the row's new index, so moving row
        // 3 up scrolls to row 2.
        if (chatAdapter.moveUp(positon)) {
            smoothScroller = new LinearSmoothScroller(requireContext()) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_ANY;
                }
            };
            smoothScroller.setTargetPosition(positon - 1);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    //点击主播头像
    private void onHeadClick(RecyclerView parent, View view, int pos) {
        // Tapping the avatar toggles the same expanded state as the long presses.
        chatAdapter.toggleExpand(pos);
    }

    /**
     * Measures the pause tags at the very start of the first row and the very end of the last row,
     * adding up their seconds into startOffset and endOffset; the trimmed strings stay local, so
     * the row texts are not changed. Example: "[0.5秒][1秒]你好" gives tags "0.5" and "1"; stripping 6
     * then 4 characters leaves "你好" with startOffset 1.5. The loop stops at the first tag that is
     * not leading, so a pause in the middle of the text is not counted.
     */
    private void splitTextTags() {
        //删除开头的停顿
        String text = voicePersons.get(0).input;
        // When the first row's input is empty this block is skipped and startOffset keeps the
        // value it already held; the same holds for endOffset below.
        if (!StringUtil.isEmpty(text)) {
            List<String> textTags = new ArrayList<>();
            Matcher secondMatcher = TimeFormatter.matchSeconds(text);
            while (secondMatcher.find()) {
                textTags.add(secondMatcher.group(1));
            }

            startOffset = 0;
            for (int j = 0; j < textTags.size(); j++) {
                String tag = textTags.get(j);
                if (text.startsWith("[" + tag + "秒]")) {
                    // A tag occupies its number plus three characters (the two brackets and 秒), so
                    // tag.length() + 3 removes exactly that tag.
                    text = text.substring(tag.length() + 3);
                    startOffset += Float.parseFloat(tag);
                } else {
                    break;
                }
            }
        }

        //删除结尾的停顿
        String endText = voicePersons.get(voicePersons.size() - 1).input;
        if (!StringUtil.isEmpty(endText)) {
            List<String> textTags = new ArrayList<>();
            Matcher secondMatcher = TimeFormatter.matchSeconds(endText);
            while (secondMatcher.find()) {
                textTags.add(secondMatcher.group(1));
            }

            endOffset = 0;
            // Walks the found tags from last to first so that trailing tags are peeled off in
            // reverse order; example: "再见[1秒][2秒]" strips "[2秒]" then "[1秒]" and endOffset becomes
            // 3.
            for (int j = textTags.size() - 1; j > -1; j--) {
                String tag = textTags.get(j);
                if (endText.endsWith("[" + tag + "秒]")) {
                    endText = endText.substring(0, endText.length() - tag.length() - 3);
                    endOffset += Float.parseFloat(tag);
                } else {
                    break;
                }
            }
        }
    }

    //播放
    private void playVoice(int position, boolean play, boolean force) {
        // position is the row index, play chooses whether an already synthesized row is played
        // (false only steps past it, as export does) and force skips the SVIP check after
        // onTryClick has stored shortened text. The method either plays a row, moves to the next
        // row, or starts synthesis and waits for onSynthesizeEnd, which calls it again.
        DebugLogger.log("position = " + position + ";mMsgRVAdapter.getItemCount() = " + chatAdapter.getItemCount());
        PrefsHelper.put(requireActivity(), "refuse_sdcard", Boolean.FALSE);
        if (chatAdapter.getItemCount() < 1) {
            toast("请添加合成文本");
            return;
        }
        // playMode -99 is set by the back key on the loading dialog; the cancel only takes effect
        // here, on the next call after the dialog has been hidden.
        if (playMode == -99 && loadingDialog != null && !loadingDialog.isShowing()) {
            toast("取消成功");
            stopAll();
            return;
        }
        //最后一个也合成完了，开始进行多角色合成的下一步流程
        if (position >= chatAdapter.getItemCount()) {
            // Reached once position runs past the last row; only export mode (2) continues into
            // exportToTts, while preview and single play simply end here.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.hideDialog();
            }
            if (playMode == 2) {
                exportToTts();
            }
            return;
        }
        smoothScroller = new LinearSmoothScroller(requireContext()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_ANY;
            }
        };
        // Scrolls to the row being handled so the user sees which line is playing or being
        // synthesized.
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);

        VoicePerson voicePerson = chatAdapter.getItem(position);
        // Type 2 rows are sound-effect files added by the "sound_effect" event and are played
        // straight from their path without synthesis; in export mode they go through the checks
        // below instead.
        if (playMode != 2 && voicePerson.type == 2) {
            //点击播放
            playingIndex = position;
            //标识刷新的下标
            chatAdapter.updatePlayType(position, 1);
            playerController.setPath(voicePerson.getPath());
        } else if (voicePerson.isSynthesized()) {
            if (play) {
                // The background track starts together with the first played row of a preview; a
                // "diamond.wav" path is redirected to diamond.mp3 in the music folder, the same
                // file refreshDownloadTask uses for its built-in track.
                if (previewMode) {
                    if (selectedTask != null && selectedTask.localPath != null) {
                        if (selectedTask.localPath.contains("diamond.wav")) {
                            selectedTask.localPath = StoragePaths.musicDirPath() + "diamond.mp3";
                        }
                        if (FileUtil.exists(selectedTask.localPath)) {
                            AudioPlayer.playWithoutErrorListener(selectedTask.localPath, MediaPlayer::start, mp -> {
                            });
                        }
                    }
                    // Flips the button label to pause because the preview is now under way.
                    updatePlayButton(true);
                    previewMode = false;
                }

                playingIndex = position;
                playerController.setPath(voicePerson.getPath());
                //标识刷新的下标
                chatAdapter.updatePlayType(position, 1);
            } else {
                playVoice(position + 1, false, false);
            }
        } else {
            // SVIP voices go through this check unless forced; a non-SVIP user gets a dialog whose
            // try button calls onTryClick with shortened text, and the pending synthesis is
            // cancelled so nothing continues in the background.
            if (voicePerson.issvip && !force) {
                if (!UserManager.getInstance().isSvip()) {
                    SynthesizerManage.instance(getActivity()).cancel();
                    updatePlayButton(false);

                    BottomDialog.BottomDialogBuilder builder = new BottomDialog.BottomDialogBuilder<>(requireActivity());
                    builder.layout(R.layout.dialog_text_limit2);
                    builder.gravity(Gravity.CENTER);
                    builder.animStyle(R.style.IOSAnimStyle);
                    builder.setClickListener(R.id.m_close_iv, (dlg, v) -> dlg.dismiss());
                    builder.setClickListener(R.id.m_pay_tv, (dlg, v) -> onBuyClick(dlg, v));
                    builder.setClickListener(R.id.m_try_tv, (dlg, v) -> onTryClick(voicePerson, position, dlg, v));
                    builder.getView(R.id.no_pay_tv).setVisibility(View.GONE);
                    builder.show();
                    return;
                }

                // An SVIP user passes straight through, and the play is tracked with the full text
                // length.
                HashMap<String, String> map = new HashMap<>();
                map.put("appid", "peiyinapp");
                map.put("isSvip", "1");
                map.put("userId", UserSession.getInstance().userId);
                map.put("voiceName", voicePerson.name);
                map.put("type", "muilt");
                map.put("textSize", voicePerson.input.length() + "");
                EventTracker.trackEvent(getActivity(), "PLAY_SVIP", map);
            }

            // currentIndex must be set before synthesis starts, since onSynthesizeEnd uses it to
            // know which row to resume from; every row is synthesized at speed 50 with its own
            // voice settings written to SettingsStore first.
            currentIndex = position;
            SettingsStore.getInstance().setVoiceSpeed(50);
            SettingsStore.getInstance().setVoicePersonName(voicePerson.name);
            SettingsStore.getInstance().setIsSVipVoicePerson(voicePerson.issvip ? "1" : "0");
            SettingsStore.getInstance().setVoicePersonId(voicePerson.id);
            // Emotion is on only for the exact value "1"; an empty or missing value switches it
            // off.
            if (!StringUtil.isEmpty(voicePerson.emotion)) {
                SettingsStore.getInstance().setIsVoiceEmotion(voicePerson.emotion.equals("1"));
            } else {
                SettingsStore.getInstance().setIsVoiceEmotion(false);
            }
            SettingsStore.getInstance().setVoiceDegree(voicePerson.degree);
            SettingsStore.getInstance().setVoiceEmotion(voicePerson.style);
            //非强制试听时使用完整文本
            if (!force) {
                // A forced call keeps the shortened text that onTryClick already placed in
                // ttsData, so only a normal call reloads the full trimmed input.
                ttsData.text = voicePerson.input.trim();
            }
            ttsData.textLength = ttsData.text.length();
            ttsData.voiceName = voicePerson.name;
            ttsData.voiceId = voicePerson.id;
            // When checkTextLimit returns true, the request stops here and no loading dialog is
            // shown.
            if (AgreementDialog2.checkTextLimit(ttsData.text, requireActivity())) {
                return;
            }

            // This fragment registers again as the synthesis listener on every start, so
            // onSynthesizeEnd and onSynthesizeFailed receive the result for this row.
            SynthesizerManage.instance(getActivity()).setSynthesizerManageListener(this);
            SynthesizerManage.instance(requireActivity()).isMulti = true;
            SynthesizerManage.instance(requireActivity()).mVoicePerson = voicePerson;
            SynthesizerManage.instance(requireActivity()).start(ttsData);
            showLoading();
        }
    }

    /**
     * 非vip限制文字
     */
    private void onTryClick(VoicePerson voicePerson, int mPosition, BottomDialog dlg, View v) {
        // Lets a non-SVIP user hear an SVIP voice on a prefix of the text: with a remote limit of
        // 100 and a 250-character input, ttsData.text becomes the first 100 characters and
        // textLength 100; shorter input is used whole. playVoice is then called with force true so
        // the SVIP check is skipped and this shortened text is kept.
        int textLimit = RemoteConfig.getInstance().getSvipTextLimit();
        String totalText = voicePerson.input;
        if (totalText.length() > textLimit) {
            String text = totalText.substring(0, textLimit);
            ttsData.text = text;
        } else {
            ttsData.text = totalText;
        }
        ttsData.textLength = ttsData.text.length();

        HashMap<String, String> map = new HashMap<>();
        map.put("appid", "peiyinapp");
        map.put("isSvip", "0");
        map.put("userId", UserSession.getInstance().userId);
        map.put("voiceName", voicePerson.name);
        map.put("type", "muilt");
        map.put("textSize", ttsData.textLength + "");
        EventTracker.trackEvent(getActivity(), "PLAY_SVIP", map);

        playVoice(mPosition, true, true);

        dlg.dismiss();
    }

    //编辑输入
    public void showEditDialog(int position, String input) {
        // Opens the text editor for one row. onMessage saves and then plays or stops that row,
        // while onWarning only saves; both leave the dialog open and show a toast when the
        // resulting text is empty.
        EditTextDialog editTextDialog = new EditTextDialog(getActivity());
        editTextDialog.setInitText(input);
        editTextDialog.setCallback(new MessageCallback() {
            @Override public void onMessage(String message) {
                // Changed text makes the old audio stale, so the row's files are cleared, the
                // synthesizer task id is emptied and any running playback service is stopped
                // before the new text is stored.
                if (message != null && !message.equals(voicePersons.get(position).input)) {
                    voicePersons.get(position).clearPathFiles();
                    SynthesizerManage.instance(requireActivity()).mTaskId = "";
                    voicePersons.get(position).input = message;
                    chatAdapter.notifyItemChanged(position);
                    RxBus.get().post("refresh", new RefreshEvent<>("stop_play"));
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    getActivity().stopService(intent);
                    //更改标志
                    updatePlayButton(false);
                }

                if (StringUtil.isEmpty(voicePersons.get(position).input)) {
                    toast("请先输入文本!");
                } else {
                    SettingsStore.getInstance().setMultiVoiceList(voicePersons);
                    if (chatAdapter.getItems() != null) {
                        VoicePerson voicePerson = (VoicePerson) chatAdapter.getItems().get(position);
                        playMode = 0;
                        // playType 1 is the value updatePlayType gives a row when it starts
                        // playing: a row not marked that way is played from here, while a marked,
                        // synthesized row is stopped and reset to 0.
                        if (voicePerson.playType != 1) {
                            playFrom(position);
                        } else if (voicePerson.isSynthesized()) {
                            ((VoicePerson) chatAdapter.getItems().get(position)).playType = 0;
                            stopAll();
                            chatAdapter.notifyItemChanged(position);
                        }
                    }
                    editTextDialog.dismiss();
                }
            }

            @Override public void onWarning(String message) {
                // Same text update and save as onMessage, but without starting, stopping or
                // resetting playback.
                if (message != null && !message.equals(voicePersons.get(position).input)) {
                    voicePersons.get(position).clearPathFiles();
                    voicePersons.get(position).input = message;
                    chatAdapter.notifyItemChanged(position);
                }

                if (StringUtil.isEmpty(voicePersons.get(position).input)) {
                    toast("请先输入文本!");
                } else {
                    SettingsStore.getInstance().setMultiVoiceList(voicePersons);
                    editTextDialog.dismiss();
                }
            }
        });
        editTextDialog.show();
    }

    //初始化view
    @SuppressLint("NotifyDataSetChanged")
    private void initViews() {
        // Reads the "isShowYZS" preference first because loadAnchors, called at the end, checks
        // showYzs. The method wires every click handler, hands voicePersons to the chat adapter
        // and then loads the anchor grid.
        showYzs = (Boolean) PrefsHelper.get(getActivity(), "isShowYZS", Boolean.FALSE);
        msgRv = rootView.findViewById(R.id.msg_rv);
        anchorGrid = rootView.findViewById(R.id.anchor_gv);
        menuLl = rootView.findViewById(R.id.menu_ll);
        playExportLl = rootView.findViewById(R.id.play_export_ll);
        delayPanel = rootView.findViewById(R.id.delay_panel);
        leftTv = rootView.findViewById(R.id.left_tv);
        rightTv = rootView.findViewById(R.id.right_tv);
        inputEt = rootView.findViewById(R.id.input_et);
        sendTv = rootView.findViewById(R.id.send_tv);
        playTv = rootView.findViewById(R.id.play_tv);
        exportTv = rootView.findViewById(R.id.export_tv);
        bgSoundTv = rootView.findViewById(R.id.background_sound_tv);
        progressTv = rootView.findViewById(R.id.m_progress_tv);
        pauseView = rootView.findViewById(R.id.pause);
        pauseView.setProgressListener(this);
        rootView.findViewById(R.id.m_insert_tv).setOnClickListener(this);
        rootView.findViewById(R.id.sound_effect_tv).setOnClickListener(this);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        bgSoundTv.setOnClickListener(this);
        playTv.setOnClickListener(this);
        exportTv.setOnClickListener(this);

        leftTv.setSelected(true);
        chatAdapter = new ChatMessageAdapter(requireContext());
        chatAdapter.setItems(voicePersons);
        chatAdapter.setItemLongClickListener((parent, view, position) -> onItemLongClick(parent, view, position));
        chatAdapter.setChildLongClickListener(R.id.content_tv, (parent, view, position) -> onContentLongClick(parent, view, position));
        chatAdapter.setChildLongClickListener(R.id.msg_sound_iv, (parent, view, position) -> onMsgSoundLongClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.head_iv, (parent, view, position) -> onHeadClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.up_iv, (parent, view, position) -> onMoveUpClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.down_iv, (parent, view, position) -> onDownClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.left_iv, (parent, view, position) -> onLeftClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.right_iv, (parent, view, position) -> onRightClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.remove_iv, (parent, view, position) -> onRemoveClick(parent, view, position));
        chatAdapter.setChildClickListener(R.id.content_tv, new BaseRecyclerAdapter.OnChildClickListener() {
            @Override public void onChildClick(RecyclerView parent, View view, int position) {
                //编辑文本
                if (chatAdapter.getItems() != null) {
                    // Type 2 rows hold a sound file rather than text, so tapping them does not
                    // open the editor.
                    VoicePerson person = (VoicePerson) chatAdapter.getItems().get(position);
                    if (person.type == 2) {
                        //声音文件不能修改文本
                    } else {
                        showEditDialog(position, person.input);
                    }
                }
            }
        });
        chatAdapter.setChildClickListener(R.id.msg_sound_iv, new BaseRecyclerAdapter.OnChildClickListener() {
            // Playback requires a logged-in user; the tap toggles play for the row, and
            // previewMode is cleared so a single-row play does not start the background music.
            @Override public void onChildClick(RecyclerView parent, View view, int position) {
                if (chatAdapter.getItems() != null) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        CommonUtils.goLogin(getActivity());
                        return;
                    }

                    VoicePerson person = (VoicePerson) chatAdapter.getItems().get(position);
                    playMode = 0;
                    if (person.playType != 1) {
                        previewMode = false;
                        playFrom(position);
                    } else if (person.isSynthesized()) {
                        ((VoicePerson) chatAdapter.getItems().get(position)).playType = 0;
                        stopAll();
                        chatAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
        ((SimpleItemAnimator) msgRv.getItemAnimator()).setSupportsChangeAnimations(false);
        msgRv.setAdapter(chatAdapter);
        layoutManager = new LinearLayoutManager(requireContext());
        msgRv.setLayoutManager(layoutManager);
        anchorAdapter = new UseAnchorAdapter(getActivity());
        anchorGrid.setAdapter(anchorAdapter);
        anchorGrid.setOnItemClickListener((parent, view, position, id) -> onAnchorItemClick(parent, view, position, id));

        // Clears the stored "loop_index" and broadcasts "stop_play" so playback from elsewhere is
        // stopped when this screen is built.
        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent<>("stop_play"));

        loadAnchors();
    }

    //加载主播数据
    @SuppressLint("NotifyDataSetChanged")
    private void loadAnchors() {
        // Voice ids containing "xzs" or "yzs" (when that group is hidden) or "sbc" (when remote
        // config turns it off) are replaced by "al_sijia" before the saved anchor is looked up.
        SynthesizerManage.instance(requireActivity()).isMulti = true;
        SynthesizerManage.instance(getActivity()).isOnlySync = false;

        if (!showYzs) {
            String personId = SettingsStore.getInstance().getVoicePersonId();
            if (personId.contains("xzs") || personId.contains("yzs")) {
                SettingsStore.getInstance().setVoicePersonId("al_sijia");
            }
        }

        if (!RemoteConfig.getInstance().isSBCEnable()
                && SettingsStore.getInstance().getVoicePersonId().contains("sbc")) {
            SettingsStore.getInstance().setVoicePersonId("al_sijia");
        }

        //加载保存的主播数据
        Anchor anchor = AnchorManager.instance().getAnchorByName(SettingsStore.getInstance().getVoicePersonName());
        // The anchor saved by name is located in the recent list; if AnchorManager does not know
        // it, local anchors are loaded and the first grid cell is selected with the name "思佳".
        String name;
        int index = -1;
        if (anchor != null) {
            name = anchor.getDetail().getAnchor().getName();
            anchorBeans = SettingsStore.getInstance().getVoiceList2();
            for (int i = 0; i < anchorBeans.size(); i++) {
                if (name.equals(anchorBeans.get(i).getName())) {
                    index = i;
                }
            }
        } else {
            AnchorManager.instance().loadLocalAnchor();
            name = "思佳";
            index = 0;
        }
        SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
        SettingsStore.getInstance().setVoiceSpeed(50);

        // index stays -1 only when the anchor was found but is not among the recent anchors, so
        // anchor is non-null here. The entry at index 4 is dropped and the saved anchor is put
        // first, which needs at least five entries; example: five recent anchors and a saved
        // anchor outside them give a list of five with the saved one at position 0, selected.
        if (index == -1) {
            anchorBeans.remove(4);
            AnchorDetail.AnchorBean anchorBean = new AnchorDetail.AnchorBean();
            anchorBean.setId(SettingsStore.getInstance().getVoicePersonId());
            anchorBean.setName(name);
            anchorBean.setUrl(anchor.getDetail().getAnchor().getUrl());
            anchorBean.setIssvip(anchor.getDetail().getAnchor().getIssvip());
            anchorBean.setLg(anchor.getDetail().getAnchor().getLg());
            // Emotion settings are copied only for anchors that support emotion; others get "0"
            // for emotion, degree and style.
            if (anchor.isEmotion()) {
                anchorBean.setIsEmotion(SettingsStore.getInstance().isVoiceEmotion() ? "1" : "0");
                anchorBean.setDegree(SettingsStore.getInstance().getVoiceDegree());
                anchorBean.setStyle(SettingsStore.getInstance().getVoiceEmotion());
            } else {
                anchorBean.setIsEmotion("0");
                anchorBean.setDegree("0");
                anchorBean.setStyle("0");
            }
            anchorBeans.add(0, anchorBean);
            SettingsStore.getInstance().setVoiceList2(anchorBeans);
            anchorAdapter.setSelectedPosition(0);
        } else {
            anchorAdapter.setSelectedPosition(index);
        }

        // Falls back to the stored recent list if the lookup above left anchorBeans empty, for
        // instance when the anchor was unknown and the list was never loaded.
        if (anchorBeans == null || anchorBeans.isEmpty()) {
            anchorBeans = SettingsStore.getInstance().getVoiceList2();
        }
        anchorAdapter.setData(anchorBeans);
        anchorAdapter.notifyDataSetChanged();
        if (SettingsStore.getInstance().isVoiceEmotion()) {
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            SettingsStore.getInstance().setVoiceSpeed(50);
        }

        // Shows the stored background music name and resolves the matching task, so the grid and
        // the music state are ready together.
        updateBgMusicName(SettingsStore.getInstance().getBackgroundMusicName());
        refreshDownloadTask();
    }

    /**
     * The extra cell after the recent anchors opens the picker. Tapping the already selected
     * anchor while AudioPlayer still holds a player only releases that player; any other cell
     * becomes the selection, its name, SVIP flag, id and language are stored, playback stops and
     * an "anchor" refresh event is posted.
     */
    private void onAnchorItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击更多声音
        if (position == anchorBeans.size()) {
            openAnchorPicker();
        } else {
            if (position == anchorAdapter.getSelectedPosition() && !AudioPlayer.isReleased()) {
                AudioPlayer.release();
                return;
            }

            anchorAdapter.setSelectedPosition(position);
            anchorAdapter.notifyDataSetChanged();
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            SettingsStore.getInstance().setVoiceSpeed(50);
            SettingsStore.getInstance().setVoicePersonName(anchorBeans.get(position).getName());
            SettingsStore.getInstance().setIsSVipVoicePerson(anchorBeans.get(position).getIssvip());
            SettingsStore.getInstance().setVoicePersonId(anchorBeans.get(position).getId());
            SettingsStore.getInstance().setVoiceLanguage(anchorBeans.get(position).getLg());
            stopAll();

            RxBus.get().post("refresh", new RefreshEvent<>("anchor"));
        }
    }

    /**
     * Everything is stopped before the picker opens; the "muilt" type extra tells the picker this
     * request comes from the multi-role screen.
     */
    private void openAnchorPicker() {
        stopAll();
        Intent intent = new Intent();
        intent.setClass(getActivity(), AnchorActivity.class);
        intent.putExtra("type", "muilt");
        startActivity(intent);
    }

    //从指定位置开始播放
    private void playFrom(int position) {
        // Always plays (play true) and keeps the SVIP check (force false); used for single rows
        // and for each next row of a preview.
        playVoice(position, true, false);
    }

    /**
     * onCompletion waits 60 ms, then clears the finished row's play mark. In preview mode (1) it
     * moves on to the next row, which is synthesized first if needed; otherwise, or after the last
     * row, it releases the background player, closes the loading dialog and resets the button.
     * Example: with 3 rows, finishing row 1 starts row 2, and finishing row 2 ends the run.
     */
    private PlayerController.PlayerListener getPlayerListener() {
        if (playerListener == null) {
            playerListener = new PlayerController.PlayerListener() {
                @Override public void onStart() {
                }

                @Override public void onStop() {
                    updatePlayButton(false);
                }

                @Override public void onPrepared() {

                }

                @Override public void onCompletion() {
                    postDelayed(new Runnable() {
                        @Override public void run() {
                            chatAdapter.updatePlayType(playingIndex, 0);
                            if (playMode == 1 && playingIndex < voicePersons.size() - 1) {
                                playingIndex++;
                                playFrom(playingIndex);
                                updatePlayButton(true);
                            } else {
                                AudioPlayer.release();
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                updatePlayButton(false);
                            }
                        }
                    }, 60);
                }
            };
        }
        return playerListener;
    }

    /**
     * Posts the label change to the UI thread so it may be called from any thread; getActivity()
     * must still be attached when it runs.
     */
    private void updatePlayButton(boolean play) {
        DebugLogger.log(play);
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!play) {
                    playTv.setText("播放");
                } else {
                    playTv.setText("暂停");
                }
            }
        });
    }

    /**
     * Stops the dub player and releases AudioPlayer, which also plays the background track and
     * anchor samples.
     */
    private void stopPlayback() {
        if (playerController != null) {
            playerController.stop();
        }
        AudioPlayer.release();
    }

    /**
     * The dialog is built once, cannot be closed by touching outside, and consumes every key; the
     * back key only sets playMode to -99, which playVoice acts on the next time it runs after the
     * dialog has been hidden.
     */
    private void showLoading() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(requireActivity());
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (loadingDialog.isShowing()) {
                                    //取消
                                    playMode = -99;
                                }
                            }
                            return true;
                        }
                    });
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.showDialog();
                }
            }
        });
    }

    /**
     * The export button doubles as a stop while the player is playing. Otherwise a non-SVIP user
     * is blocked at the first row that uses an SVIP voice; if none does, export mode walks every
     * row from 0 with play false, synthesizing what is missing before exportToTts runs.
     */
    private void exportAudio() {
        if (playerController != null && playerController.isPlaying()) {
            updatePlayButton(false);
            if (playerController != null) {
                playerController.stop();
            }
        } else {
            if (!UserManager.getInstance().isSvip()) {
                for (VoicePerson voicePerson : voicePersons) {
                    if (voicePerson.issvip) {
                        InfoDialog infoDialog = new InfoDialog(requireActivity());
                        infoDialog.setInfo("金牌主播", "该主播是金牌主播", "开通超级会员后，尽情使用", "", v -> {
                            infoDialog.dismiss();
                        }, 1);

                        infoDialog.show();
                        return;
                    }
                }
            }
            playMode = 2;
            currentIndex = 0;
            playVoice(0, false, false);
        }
    }

    /**
     * Plays every row in turn from row 0, synthesizing rows that have no audio yet; pressing again
     * while the player is playing stops everything instead.
     */
    private void previewAll() {
        if (chatAdapter.getItemCount() < 1) {
            toast("请添加合成文本");
            return;
        }
        if (playerController != null && playerController.isPlaying()) {
            updatePlayButton(false);
            stopAll();
        } else {
            //播放所有,没有合成的继续去合成
            previewMode = true;
            playMode = 1;
            currentIndex = 0;
            playingIndex = 0;
            playFrom(0);
        }
    }

    /**
     * Joins the rows into one TTSData: non-empty inputs are linked with "|&|" and voice names with
     * ";", and a "。" is added first when the text so far does not end in punctuation. Example:
     * rows "你好" by A and "再见!" by B give text "你好。|&|再见!" and voiceName "A;B". Rows with empty
     * input are left out.
     */
    private void exportToTts() {
        showAlert("处理中，请稍后...");

        splitTextTags();

        ttsData.voiceName = "";
        ttsData.text = "";
        for (int j = 0; j < voicePersons.size(); j++) {
            if (StringUtil.isEmpty(ttsData.text)) {
                if (StringUtil.isEmpty(voicePersons.get(j).input)) {
                    ttsData.voiceName = "";
                    ttsData.text = "";
                } else {
                    ttsData.voiceName = voicePersons.get(j).name;
                    ttsData.text = voicePersons.get(j).input;
                }
            } else {
                if (!StringUtil.isEmpty(voicePersons.get(j).input)) {
                    ttsData.voiceName += ";" + voicePersons.get(j).name;
                    if (ttsData.text.matches(".*[.,;:!?。！？]$")) {
                        ttsData.text += "|&|" + voicePersons.get(j).input;
                    } else {
                        ttsData.text += "。" + "|&|" + voicePersons.get(j).input;
                    }
                }
            }
        }

        int count = voicePersons.size();
        // Only files with a size above 0 are kept, in row order, so rows whose audio is missing do
        // not reach the merge.
        ArrayList<String> paths = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            VoicePerson person = voicePersons.get(j);
            long size = FileUtil.getFileSize(MyApplication.getInstance(), person.getPath());
            if (size > 0) {
                paths.add(person.getPath());
            }
        }
        // 结果临时保存，最终输出
        FileManager.deletePath(StoragePaths.tmpMixDirPath() + ".synthesizer.mp3");
        // The merge writes to a hidden file in the temp mix folder, deleted first so an earlier
        // result is not reused; on success it is converted to temp.mp3, which PcmShareConverter
        // turns into "<filetime>.mykj" before the temp file is deleted.
        FfmpgeCMD.combine(paths, StoragePaths.tmpMixDirPath() + ".synthesizer.mp3", new StatusCallback() {
            @Override public void onFailed(String error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                toast(error);
                dismissLoading();
            }

            @Override public void onSuccess(String url) {
                FfmpgeCMD.convert(StoragePaths.tmpMixDirPath() + ".synthesizer.mp3", StoragePaths.voiceDataDirPath() + "temp.mp3", new FfmpgeCMD.FfmpegProgressListener() {
                    @Override public void onResult(int duration, long progress) {
                        // A non-zero first value from convert is treated as failure, so the export
                        // stops with a toast and no screen is opened.
                        if (duration != 0) { toast("导出失败"); dismissLoading(); return; }
                        ttsData.time = TimeUtil.currentTime();
                        ttsData.filetime = TimeUtil.fileTimeStamp();
                        PcmShareConverter.convert(StoragePaths.voiceDataDirPath() + "temp.mp3", StoragePaths.voiceDataDirPath() + ttsData.filetime + ".mykj");
                        FileUtil.delete(StoragePaths.voiceDataDirPath() + "temp.mp3");
                        ttsData.rawPcmFileName = StoragePaths.voiceDataDirPath() + ttsData.filetime + ".mykj";
                        ttsData.lrcFileName = StoragePaths.voiceDataDirPath() + ttsData.filetime + "lrc.lrc";

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // The first row's voice id is used as the anchor id of the whole export,
                        // and the measured pause offsets go along as extras.
                        ttsData.anchorid = voicePersons.get(0).id;
                        Intent intent = new Intent();
                        intent.setClass(requireActivity(), TTsSettingsActivity2.class);
                        intent.putExtra("key_tts_data", ttsData);
                        intent.putExtra("start", startOffset);
                        intent.putExtra("end", endOffset);
                        startActivity(intent);
                        stopAll();
                        dismissLoading();
                    }

                    @Override public void onProgress(int hasDone) {
                    }
                });
            }
        });
    }

    /**
     * Full stop: cancels synthesis, releases both players, resets the button and passes -1 to
     * updatePlayType so no row stays marked as playing.
     */
    private void stopAll() {
        SynthesizerManage.instance(getActivity()).cancel();
        AudioPlayer.release();
        stopPlayback();
        updatePlayButton(false);
        if (chatAdapter != null) {
            chatAdapter.updatePlayType(-1, 0);
        }
    }

    /**
     * The view is inflated without a parent, the fragment joins RxBus before initViews runs, and
     * initPlayer comes after initViews so both the adapter and the player exist before the first
     * click.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multi_dubbing, null);
        RxBus.get().register(this);
        initViews();
        initPlayer();
        return rootView;
    }

    /**
     * Saves the rows before stopping so edits survive, and leaves RxBus after super.onDestroy so
     * no further refresh events reach the fragment.
     */
    @Override public void onDestroy() {
        SettingsStore.getInstance().setMultiVoiceList(voicePersons);
        stopPlayback();
        stopAll();
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Handles the shared "refresh" tag on the main thread: "anchor2" reloads the grid, "music"
     * refreshes the background track, and "anchor3" reloads all rows from SettingsStore.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    @SuppressLint("NotifyDataSetChanged")
    public void onRefresh(RefreshEvent event) {
        String code = event.action;
        if (code.equals("anchor2")) {
            loadAnchors();
        } else if (code.equals("music")) {
            updateBgMusicName(SettingsStore.getInstance().getBackgroundMusicName());
            refreshDownloadTask();
        } else if (code.equals("stopSyscIndex")) {
            int position = event.index;
        } else if ("vip".equals(code)) {
        } else if ("sound_effect".equals(code)) {
            // A chosen sound effect becomes a type 2 row whose name and path are the file path,
            // whose input is the task name and whose duration is the task size; it is appended,
            // shown, scrolled to and saved.
            DownloadTask downloadTask = (DownloadTask) event.getData();
            VoicePerson voicePerson = new VoicePerson();
            voicePerson.type = 2;
            voicePerson.name = downloadTask.localPath;
            voicePerson.input = downloadTask.name;
            voicePerson.duration = downloadTask.size;
            voicePerson.setPath(downloadTask.localPath);

            voicePersons.add(voicePerson);
            chatAdapter.notifyItemChanged(voicePersons.size() - 1);
            if (chatAdapter != null && chatAdapter.getItemCount() > 1) {
                layoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
            SettingsStore.getInstance().setMultiVoiceList(voicePersons);
        } else if ("anchor3".equals(code)) {
            voicePersons.clear();
            voicePersons.addAll(SettingsStore.getInstance().getMultiVoiceList());
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the pause label when the slider is released.
     */
    @Override
    public void onProgressEnd() {
        progressTv.setVisibility(View.GONE);
    }

    @Override
    public void onSynthesizePlaying() {

    }

    @Override
    public void onSynthesizePause() {

    }

    @Override
    public void onSynthesizeBufferProgress(int progress) {

    }

    @Override
    public void onSynthesizePlayProgress(int progress) {

    }

    @Override
    public void onSynthesizeRange(int start, int end) {

    }

    @Override
    public void onSynthesizeFile(TTSData data, int progress) throws IOException {

    }

    /**
     * Any position other than 1 closes and drops the loading dialog, so the next showLoading
     * creates a fresh one.
     */
    @Override
    public void onSynthesizeCombine(int position) {
        if (position != 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    @Override
    public void onSynthesizeEnd(final int statusCode, final String s) {
        // Ignores results that arrive after the fragment is detached, with no rows, or with
        // currentIndex out of range; otherwise handles the result on the UI thread.
        if (getActivity() != null && voicePersons.size() >= 1 && currentIndex != -1 && currentIndex < voicePersons.size()) {
            //合成完成
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        // In single play, or once the last row is done, the loading dialog closes;
                        // during preview and export it stays up while the next row is handled.
                        if (playMode == 0 || currentIndex == voicePersons.size() - 1) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        // -99999 hands over to the login handling in ApiClient, and -99998 offers
                        // a purchase screen; both end the chain here.
                        if (statusCode == -99999) {
                            ApiClient.handleUnauthorized(requireActivity());
                            return;
                        }

                        if (statusCode == -99998) {
                            CommonUtils.showConfirmDialog(requireActivity(), "试听次数已用完，请开通会员", "取消", "去开通",
                                    new IntCallback() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {
                                                Intent intent = new Intent();
                                                intent.setClass(requireActivity(), ChargeActivity.class);
                                                requireActivity().startActivity(intent);
                                            }
                                        }
                                    });
                            return;
                        }

                        // Any other non-zero code shows the message (or a default network hint
                        // when empty); confirming cancels synthesis and clears the PCM files, so
                        // the chain does not continue.
                        if (statusCode != 0) {
                            String message = s;
                            if (StringUtil.isEmpty(message)) {
                                message = "合成异常，请检查网络后重试或者切换其他发音人后重试！";
                            }
                            new AlertDialog.Builder(requireActivity()).setTitle(null)
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            onSynthesizePause();
                                            SynthesizerManage.instance(requireActivity()).cancel();
                                            clearPcm();
                                        }
                                    }).show();
                            return;
                        }

                        // Success continues the chain at the same row: play is false in export
                        // mode, so playVoice skips the finished row and synthesizes the next one;
                        // in other modes the row is played.
                        if (statusCode == 0) {
                            SynthesizerManage.instance(requireActivity()).isMulti = true;
                            SynthesizerManage.instance(getActivity()).mVoicePerson = null;
                            SynthesizerManage.instance(requireActivity()).mTotalBufferProgress = 100;
                            playVoice(currentIndex, playMode != 2, false);
                        }

                        // After 600 ms the dialog is closed again and the row at currentIndex is
                        // rebound to show its new state.
                        postDelayed(new Runnable() {
                            @Override public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }

                                chatAdapter.notifyItemChanged(currentIndex);
                            }
                        }, 600);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSynthesizeFlameEnd(int mLastIndex, String mLastMessage) {

    }

    /**
     * Cancels synthesis and resets the button only for authorization errors, but always closes the
     * dialog and clears the PCM files.
     */
    @Override
    public void onSynthesizeFailed(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (ApiClient.isAuthError(message)) {
            SynthesizerManage.instance(requireActivity()).cancel();
            updatePlayButton(false);
        }
        clearPcm();
    }

    /**
     * Play, export and send all require login; play and export also ask for
     * MANAGE_EXTERNAL_STORAGE through the interceptor and start analytics and their action only
     * once that is granted.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_tv:
                selectTab(true);
                break;
            case R.id.right_tv:
                selectTab(false);
                break;
            case R.id.send_tv: {
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(requireActivity());
                    return;
                }

                String text = inputEt.getText().toString();
                if (StringUtil.isEmpty(text)) {
                    toast("请输入内容");
                    return;
                }
                if (anchorAdapter == null) {
                    return;
                }

                // New rows copy the selected anchor's name, id, icon, emotion, degree and style;
                // the SVIP flag is true only for the exact value "1".
                AnchorDetail.AnchorBean person = anchorAdapter.getSelectedAnchor();
                VoicePerson voicePerson = new VoicePerson();
                voicePerson.name = person.getName();
                voicePerson.id = person.getId();
                voicePerson.iconUrl = person.getIcon();
                voicePerson.degree = person.getDegree();
                voicePerson.emotion = person.getIsEmotion();
                voicePerson.style = person.getStyle();
                voicePerson.input = text;
                if (rightTv.isSelected()) {
                    voicePerson.type = 1;
                } else {
                    voicePerson.type = 0;
                }
                if (person.getIssvip().equals("1")) {
                    voicePerson.issvip = true;
                } else {
                    voicePerson.issvip = false;
                }

                // Appended to the end, scrolled into view when more than one row exists, saved,
                // and the input is cleared for the next line.
                chatAdapter.getItems().add(voicePerson);
                chatAdapter.notifyItemChanged(chatAdapter.getItems().size() - 1);
                if (chatAdapter.getItemCount() > 1) {
                    layoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
                }
                SettingsStore.getInstance().setMultiVoiceList(voicePersons);
                inputEt.setText("");
            }
            break;
            case R.id.m_insert_tv: {
                // Inserts the current pause tag at the cursor, so with the slider at 15 the text
                // gains a 1.5-second tag.
                int cursor = inputEt.getSelectionStart();
                inputEt.getText().insert(cursor, pauseTag);
            }
            break;
            case R.id.export_tv: {
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(getActivity());
                    return;
                }
                XXPermissions request = XXPermissions.with(requireActivity());
                request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
                request.interceptor(new ExternalStoragePermissionInterceptor());
                request.request(new OnPermissionCallback() {
                    @Override public void onGranted(List<String> permissions, boolean all) {
                        MyApplication.getInstance().initUmeng();
                        exportAudio();
                    }
                });
            }
            break;
            case R.id.background_sound_tv:
                Intent intent = new Intent(requireActivity(), SelectMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.play_tv: {
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(getActivity());
                    return;
                }

                XXPermissions request = XXPermissions.with(requireActivity());
                request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
                request.interceptor(new ExternalStoragePermissionInterceptor());
                request.request(new OnPermissionCallback() {
                    @Override public void onGranted(List<String> permissions, boolean all) {
                        MyApplication.getInstance().initUmeng();
                        previewAll();
                    }
                });
            }
            break;
            case R.id.sound_effect_tv:
                intent = new Intent(requireActivity(), SoundEffectActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Row long press toggles the same expanded state as the content and avatar gestures, and
     * returns true to mark it handled.
     */
    private boolean onItemLongClick(RecyclerView parent, View view, int position) {
        //展开
        chatAdapter.toggleExpand(position);
        return true;
    }

    /**
     * Long press on the sound icon toggles expansion like the other long presses.
     */
    private boolean onMsgSoundLongClick(RecyclerView parent, View view, int position) {
        chatAdapter.toggleExpand(position);
        return true;
    }

    /**
     * Values above 97 are raised to 100 so the top of the slider reaches the maximum.
     * TimeFormatter.divide(p, 10, 2) gives seconds, so 15 becomes 1.5 and 100 becomes 10; that
     * value forms pauseTag, and the label shows one decimal below 10 and the fixed text "10" at
     * 10.
     */
    @Override
    public void onProgress(int progress) {
        int p = progress;
        if (progress > 97) {
            p = 100;
        }
        progressTv.setVisibility(View.VISIBLE);
        float s = TimeFormatter.divide(p + "", "10", 2);
        pauseTag = "[" + CommonUtils.formatNumber("#.##", s + "") + "秒]";
        if (s < 10) {
            progressTv.setText("停顿" + CommonUtils.formatNumber("0.0", s + "") + "秒");
        } else {
            progressTv.setText("停顿" + 10 + "秒");
        }
    }

    //刷新下载数据
    protected void refreshDownloadTask() {
        // Resolves the stored background music name to a task, searching finished downloads first
        // and then running ones, ignoring case. A non-empty name that matches neither and is not
        // the "empty" string falls back to the built-in diamond track labelled "免费音乐"; the
        // background-music flag is set to whether a task was found.
        ArrayList<DownloadTask> finishedTaskList = DownloadManage.getInstance().getFinishedTasks();
        ArrayList<DownloadTask> downloadingTasks = DownloadManage.getInstance().getDownloadingTasks();
        int size = finishedTaskList.size();
        String value = SettingsStore.getInstance().getBackgroundMusicName();
        boolean matching = false;
        if (!StringUtil.isNotEmpty(value)) {
            selectedTask = null;
            SettingsStore.getInstance().setIsBackgroundMusic(false);
        } else {
            if ("".equals(value)) {
                selectedTask = null;
                SettingsStore.getInstance().setIsBackgroundMusic(false);
            } else {
                for (int i = 0; i < size; i++) {
                    DownloadTask task = finishedTaskList.get(i);
                    if (task.name.equalsIgnoreCase(value)) {
                        selectedTask = task;
                        matching = true;
                        break;
                    }
                }
                if (!matching) {
                    for (int i = 0; i < downloadingTasks.size(); i++) {
                        DownloadTask task = downloadingTasks.get(i);
                        if (task.name.equalsIgnoreCase(value)) {
                            selectedTask = task;
                            matching = true;
                            break;
                        }
                    }
                }
                if (!matching && !StringUtil.isEmpty(value) && !value.equals(getString(R.string.empty))) {
                    selectedTask = new DownloadTask();
                    selectedTask.name = "免费音乐";
                    selectedTask.score = 0;
                    selectedTask.taskFrom = DownloadTask.TaskFrom.Raw;
                    selectedTask.rawId = R.raw.diamond;
                    selectedTask.localPath = StoragePaths.musicDirPath() + "diamond.mp3";
                    matching = true;
                    bgSoundTv.setText("免费音乐");
                }
                if (!matching) {
                    selectedTask = null;
                    SettingsStore.getInstance().setIsBackgroundMusic(false);
                } else {
                    SettingsStore.getInstance().setIsBackgroundMusic(true);
                }
            }
        }

        // The stored music path has the form "name;path"; when its name equals the chosen task,
        // that path is used. If the music folder does not exist, the path is rebuilt from the task
        // source: store tasks add ".mp3" only when their extension ends in "mp3", and local tasks
        // always add it.
        if (selectedTask != null && selectedTask.localPath != null) {
            String musicPath = SettingsStore.getInstance().getBackgroundMusicPath();
            String[] split = musicPath.split(";");
            if (selectedTask.name.equals(split[0])) {
                selectedTask.localPath = split[1];
                if (!new File(StoragePaths.musicDirPath()).exists()) {
                    switch (selectedTask.taskFrom) {
                        case Store:
                            if (selectedTask.extension.endsWith("mp3")) {
                                selectedTask.localPath = StoragePaths.musicDirPath() + selectedTask.name + ".mp3";
                            } else {
                                selectedTask.localPath = StoragePaths.musicDirPath() + selectedTask.name;
                            }
                            break;
                        case Local:
                            selectedTask.localPath = StoragePaths.musicDirPath() + selectedTask.name + ".mp3";
                            break;
                    }
                }
            }
        }
    }

    /**
     * true swaps the menu, anchor grid and play/export row for the pause panel; false restores
     * them and hides the panel.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            menuLl.setVisibility(View.GONE);
            anchorGrid.setVisibility(View.GONE);
            playExportLl.setVisibility(View.GONE);
            delayPanel.setVisibility(View.VISIBLE);
        } else {
            menuLl.setVisibility(View.VISIBLE);
            anchorGrid.setVisibility(View.VISIBLE);
            playExportLl.setVisibility(View.VISIBLE);
            delayPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread; an empty value or the "empty" string shows that string and turns
     * background music off, and any other name is shown and turns it on.
     */
    private void updateBgMusicName(final String value) {
        requireActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if (StringUtil.isEmpty(value) || getString(R.string.empty).equals(value)) {
                    bgSoundTv.setText(getString(R.string.empty));
                    SettingsStore.getInstance().setIsBackgroundMusic(false);
                } else {
                    SettingsStore.getInstance().setIsBackgroundMusic(true);
                    bgSoundTv.setText(value);
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only code 1 (the delete button) clears the PCM files, the rows,
     * the player and the saved list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearAll() {
        if (voicePersons.size() < 1) {
            toast("已经清空了");
        } else {
            CommonUtils.showConfirmDialog(requireActivity(), "清空将会删除所有角色", "取消", "删除", new IntCallback() {
                @Override public void onCode(int code) {
                    if (code == 1) {
                        clearPcm();
                        voicePersons.clear();
                        stopPlayback();
                        SettingsStore.getInstance().removeMultiVoiceList();
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Sets multi mode before clearing so the synthesizer's multi-role PCM files are the ones
     * removed.
     */
    private void clearPcm() {
        SynthesizerManage.instance(requireActivity()).isMulti = true;
        SynthesizerManage.instance(getActivity()).clearPcmFile();
    }

    /**
     * Opens the charge screen with index 1 and closes the SVIP limit dialog.
     */
    private void onBuyClick(BottomDialog dlg, View v) {
        Intent intent = new Intent(requireActivity(), ChargeActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
        dlg.dismiss();
    }
}
