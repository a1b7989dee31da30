/*
 * Keeps the editor, its character count and the voice, speed and music labels in step with
 * SettingsStore, and drives one synthesis at a time through SynthesizerManage, showing progress in
 * a LoadingDialog. Text is saved to prefs "cache" on pause and restored when the view is created.
 * The fragment is subscribed to the "refresh" bus from view creation until the view is destroyed.
 * A synthesis stores its request in ttsData, which onSynthesizeEnd later reads to name the copied
 * mp3 and hand the data on. Results and failures arrive through the listener callbacks, each moved
 * to the UI thread before it touches views.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.BaseSynthesizer;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.peiyine.ui.ai.AICreateActivity;
import com.my.peiyine.ui.bgmusic.SelectMusicActivity;
import com.my.peiyine.ui.main.AnchorIdentifyActivity;
import com.my.peiyine.ui.tts.AnchorActivity;
import com.my.peiyine.ui.tts.ExampleTxtActivity;
import com.my.peiyine.ui.tts.SpeedActivity;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;

/**
 * Home tab 0, the text-to-speech editor. Other screens hand it text through prefs "cache" and the
 * "txtInput" event, and report a new voice ("anchor"), speed ("speed") or background music
 * ("music"), all read back from SettingsStore. 生成配音 synthesizes the text with the chosen voice
 * through SynthesizerManage and opens the work settings screen with the result.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BaseSynthesizer.SynthesizerManageListener {
    private EditText mInputEt;
    private TextView mSizeTv;
    private TextView mAnchorTv;
    private TextView mSpeedTv;
    private TextView mMusicTv;
    private LoadingDialog loadingDialog;
    /**
     * Request of the current synthesis. It is set in synthesize() and read in onSynthesizeEnd, so
     * each new synthesis replaces it.
     */
    private TTSData ttsData;
    /**
     * Last keyboard state posted, so an event goes out only when the state changes, not on every
     * layout pass.
     */
    private boolean keyboardOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        mInputEt = root.findViewById(R.id.m_input_et);
        mSizeTv = root.findViewById(R.id.m_size_tv);
        mAnchorTv = root.findViewById(R.id.m_anchor_tv);
        mSpeedTv = root.findViewById(R.id.m_speed_tv);
        mMusicTv = root.findViewById(R.id.m_music_tv);
        // All these views share onClick, which tells them apart by id.
        int[] clickIds = {R.id.m_anchor_ll, R.id.m_speed_ll, R.id.m_music_ll, R.id.m_clear_tv, R.id.m_make_tv,
                R.id.m_sample_tv, R.id.m_ai_tv, R.id.m_identify_tv};
        for (int id : clickIds) {
            root.findViewById(id).setOnClickListener(this);
        }
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows s.length() followed by 字, and updates for typed text as well as for
                // setText calls.
                mSizeTv.setText(s.length() + "字");
            }
        });
        // The text kept under "cache" comes back when the editor is opened again.
        mInputEt.setText((String) PrefsHelper.get(requireActivity(), "cache", ""));
        // The labels are filled from SettingsStore before the bus registration, so later events
        // only need to refresh them.
        refreshSettings();
        watchKeyboard(root);
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // views exist.
        RxBus.get().register(this);
        return root;
    }

    /**
     * HomeActivity hides its tab bar while the keyboard is open: the editor reports "keyboard_open"
     * and "keyboard_close" when the visible part of the window shrinks by more than a quarter.
     */
    private void watchKeyboard(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            // Example: a root 2000 px high with a visible frame of 1400 px leaves 600 hidden,
            // which is above 500, so the keyboard counts as open; a 1900 px frame leaves 100, so
            // it counts as closed. A zero height before the first layout counts as closed.
            boolean open = height > 0 && height - visible.height() > height / 4;
            if (open != keyboardOpen) {
                keyboardOpen = open;
                RxBus.get().post("refresh", new RefreshEvent<>(open ? "keyboard_open" : "keyboard_close"));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whatever is in the editor, even empty text, overwrites "cache", and onCreateView
        // restores it next time.
        PrefsHelper.save(requireActivity(), "cache", mInputEt.getText().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
        // Dropping the dialog together with the view makes the next synthesize() create a fresh
        // one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void refreshSettings() {
        mAnchorTv.setText(SettingsStore.getInstance().getVoicePersonName());
        mSpeedTv.setText("语速 " + SettingsStore.getInstance().getVoiceSpeed());
        String music = SettingsStore.getInstance().getBackgroundMusicName();
        // Shows 无背景音乐 when no music name is stored or background music is switched off, even if a
        // name remains.
        mMusicTv.setText(StringUtil.isEmpty(music) || !SettingsStore.getInstance().isBackgroundMusic() ? "无背景音乐" : music);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if ("txtInput".equals(action)) {
            // Senders save the text under "cache" before posting "txtInput", so this read returns
            // the new text. The cursor is then placed at its end.
            String text = (String) PrefsHelper.get(requireActivity(), "cache", "");
            mInputEt.setText(text);
            mInputEt.setSelection(mInputEt.getText().length());
        } else if ("anchor".equals(action) || "anchor2".equals(action) || "speed".equals(action) || "music".equals(action)) {
            refreshSettings();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_anchor_ll) {
            Intent intent = new Intent(getActivity(), AnchorActivity.class);
            intent.putExtra("type", "tts");
            startActivity(intent);
        } else if (id == R.id.m_speed_ll) {
            SpeedActivity.start(requireActivity());
        } else if (id == R.id.m_music_ll) {
            // Request code 1000 is not checked on return, because onActivityResult refreshes the
            // labels for any result.
            startActivityForResult(new Intent(getActivity(), SelectMusicActivity.class), 1000);
        } else if (id == R.id.m_clear_tv) {
            mInputEt.setText("");
        } else if (id == R.id.m_sample_tv) {
            startActivity(new Intent(getActivity(), ExampleTxtActivity.class));
        } else if (id == R.id.m_ai_tv) {
            startActivity(new Intent(getActivity(), AICreateActivity.class));
        } else if (id == R.id.m_identify_tv) {
            startActivity(new Intent(getActivity(), AnchorIdentifyActivity.class));
        } else if (id == R.id.m_make_tv) {
            synthesize();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled music pick, which just
        // re-reads unchanged settings.
        refreshSettings();
    }

    private void synthesize() {
        // The checks run in order: non-blank text, then sign-in, then the text limit. A true
        // result from checkTextLimit stops here with nothing started.
        String text = mInputEt.getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            toast("请先输入文本!");
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(requireActivity());
            return;
        }
        if (AgreementDialog2.checkTextLimit(text, requireActivity())) {
            return;
        }
        ttsData = new TTSData();
        ttsData.text = text;
        // textLength is taken from the trimmed text, so leading and trailing whitespace is not
        // counted.
        ttsData.textLength = text.length();
        ttsData.voiceName = SettingsStore.getInstance().getVoicePersonName();
        ttsData.voiceId = SettingsStore.getInstance().getVoicePersonId();
        ttsData.anchorid = ttsData.voiceId;
        ttsData.speed = SettingsStore.getInstance().getVoiceSpeed();
        ttsData.time = TimeUtil.currentTime();
        ttsData.filetime = TimeUtil.fileTimeStamp();
        // The listener and flags are set before each start, so this run is a single synthesis that
        // reports back to this fragment.
        SynthesizerManage manage = SynthesizerManage.instance(requireActivity());
        manage.setSynthesizerManageListener(this);
        manage.isMulti = false;
        manage.isOnlySync = false;
        manage.mTaskId = "";
        manage.mTotalBufferProgress = 0;
        // One dialog is reused across syntheses. Its back-press handler cancels the manager
        // obtained from SynthesizerManage.instance and returns true.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireActivity(), "合成中...");
            loadingDialog.setBackPressedLister(() -> {
                SynthesizerManage.instance(requireActivity()).cancel();
                return true;
            });
        }
        // The dialog is shown before start(), so progress callbacks that arrive during start()
        // already find it.
        loadingDialog.showDialog();
        manage.start(ttsData);
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.hideDialog();
        }
    }

    @Override
    public void onSynthesizePlaying() {
    }

    @Override
    public void onSynthesizePause() {
    }

    @Override
    public void onSynthesizeBufferProgress(final int progress) {
        // Skipped once the fragment is detached; otherwise the label update is moved to the UI
        // thread. For example, progress 40 shows 合成中...40%.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (loadingDialog != null) {
                    loadingDialog.showDialogWithText("合成中..." + progress + "%");
                }
            });
        }
    }

    @Override
    public void onSynthesizePlayProgress(int progress) {
    }

    @Override
    public void onSynthesizeRange(int start, int end) {
    }

    @Override
    public void onSynthesizeFile(TTSData data, int progress) {
    }

    @Override
    public void onSynthesizeCombine(int position) {
    }

    /**
     * 0 (message = the synthesized file) keeps the audio as voicedata/<filetime>.mp3 and opens the
     * work settings screen; -99999 asks to sign in again; other codes show the message.
     */
    @Override
    public void onSynthesizeEnd(final int statusCode, final String message) {
        // Checked again inside the posted task, because the fragment can detach between posting
        // and running.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // The dialog is hidden for every outcome, before the status code is examined.
            hideLoadingDialog();
            if (getActivity() == null) {
                return;
            }
            if (statusCode == -99999) {
                ApiClient.handleUnauthorized(requireActivity());
            } else if (statusCode != 0) {
                toast(StringUtil.isEmpty(message) ? "合成异常，请检查网络后重试或者切换其他发音人后重试！" : message);
            } else {
                FileUtil.ensureDir(StoragePaths.voiceDataDirPath());
                String path = StoragePaths.voiceDataDirPath() + ttsData.filetime + ".mp3";
                // A missing message, a missing file and a failed copy all end in the same toast,
                // and ttsData is left without a path.
                if (StringUtil.isEmpty(message) || !FileUtil.exists(message) || !FileUtil.copyFile(message, path)) {
                    toast("合成失败，请重试");
                    return;
                }
                // From here on ttsData points at the copy, not at the file the synthesizer
                // produced.
                ttsData.rawPcmFileName = path;
                // with subtitles on, the subtitle download lands under this name (perhaps after the audio)
                if ("1".equals(SettingsStore.getInstance().getIsSrt())) {
                    ttsData.lrcFileName = StoragePaths.voiceDataDirPath() + ttsData.filetime + "lrc.lrc";
                }
                TTsSettingsActivity2.start(requireActivity(), ttsData);
            }
        });
    }

    @Override
    public void onSynthesizeFlameEnd(int index, String message) {
    }

    /** A used-up free quota ("100046") offers the membership, as the other quota checks do. */
    @Override
    public void onSynthesizeFailed(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Every failure hides the dialog. Only "100046" adds a prompt; any other message
                // is dropped without a toast.
                hideLoadingDialog();
                if ("100046".equals(message)) {
                    CommonUtils.showVipTip(getActivity(), 0);
                }
            });
        }
    }
}
