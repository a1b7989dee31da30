/*
 * Screen where the user types source text, picks one of three tags and a strength, and asks a
 * server to rewrite the text. A create tap validates length and login, then startGenerate runs the
 * usage-limit check and requestChat posts the request and opens ResultActivity with the joined
 * results. The fields changeType, intensity, isSecProduce and content hold the request state
 * between those steps, and the preference keys "strength", "wyc_cache" and "wyc_limit" carry state
 * across visits. RxBus registration in onCreateView must be matched by the unregister in onDestroy
 * for onRefresh to receive and then stop receiving events.
 */
package com.my.peiyine.ui.ai;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.ChatInfo;
import com.my.peiyine.bl.bizinterface.model.ParamInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.callback.listener.CodeCallback;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.dialog.LoadingDialog2;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.dialog.StrengthDialog;
import com.my.peiyine.ui.adapter.TagAdapter;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * Implements IntCallback so that taps in the tag adapter land in onCode below.
 */
public class OriginalFragment extends Fragment implements IntCallback {
    @BindView(R.id.m_input_et)
    EditText mInputEt;

    @BindView(R.id.m_size_tv)
    TextView mSizeTv;

    @BindView(R.id.m_tag_rv)
    RecyclerView mTagRv;

    TagAdapter tagAdapter;

    /**
     * Tag labels shown in the list; a tag's index, plus one, becomes changeType.
     */
    String[] tags = new String[]{"修饰", "改编", "创新"};

    String changeType;

    /**
     * Sent to the server with each request; the shown code only ever sets it to false.
     */
    boolean isSecProduce = false;

    /**
     * Default strength, replaced in initView by the stored "strength" preference and by the
     * strength dialog.
     */
    int intensity = 3;

    LoadingDialog2 loadingDialog;

    /**
     * Text of the current request, read by requestChat and passed to ResultActivity; it is
     * refreshed from the input on each create tap.
     */
    String content;

    /**
     * Reads the daily limit, the used count and VIP state, then lets CommonUtils decide; only
     * onStatus starts the loading dialog and the request.
     */
    private void startGenerate() {
        int limit = SettingsStore.getInstance().getSeniorLimit();
        int used = SettingsStore.getInstance().getSeniorNum();
        boolean isVip = UserManager.getInstance().isVip() || UserManager.getInstance().isSvip();
        CommonUtils.checkAiLimit(requireActivity(),isVip,"wyc",limit,used, new CodeCallback() {
            @Override
            public void onStatus(int status) {
                showLoading();
                requestChat();
            }

            @Override
            public void onCancel(int status) {
                // Status 3 and status 5 each show their own toast, and 5 also opens the VIP tip;
                // any other cancel status shows nothing.
                if (status == 3){
                    ToastUtil.showToast(requireActivity(),"今日次数已用尽!");
                }else if (status == 5){
                    ToastUtil.showToast(requireActivity(),"开通SVIP后,可使用此功能!");
                    CommonUtils.showVipTip(getActivity(),1);
                }
            }
        });

    }

    private void requestChat() {
        // The request carries the current tag type, strength and text, with an always-empty
        // conditions list.
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.content = content;
        paramInfo.conditions = new ArrayList<>();
        paramInfo.changeType = changeType;
        paramInfo.isSecProduce = isSecProduce;
        paramInfo.intensity = intensity;
        String json = new Gson().toJson(paramInfo);
        ApiClient.post(requireActivity(), "1008", json, 0, new StatusCallback() {
            @Override
            public void onSuccess(String result) {
                // Loading is hidden before the code is checked, so the dialog closes on every
                // server reply.
                ChatInfo chatInfo = new Gson().fromJson(result,ChatInfo.class);
                hideLoading();
                int code = chatInfo.code;
                if (code == 200) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Results are joined with no separator, and only the first has every
                    // blank-line pair removed: ["\n\nA", "B\n\nC"] gives "AB\n\nC".
                    for (int j = 0; j < chatInfo.data.results.size(); j++) {
                        if (j == 0) {
                            stringBuilder.append(chatInfo.data.results.get(j).replace("\n\n",""));
                        } else {
                            stringBuilder.append(chatInfo.data.results.get(j));
                        }
                    }
                    // When the remaining count is -1 the use is counted locally, e.g. a stored
                    // "wyc_limit" of 4 becomes 5; otherwise an "ai_sync" refresh event is posted.
                    if (UserManager.getInstance().getRemainCount() == -1){
                        int count = (int) PrefsHelper.get(MyApplication.getInstance(), "wyc_limit",0);
                        PrefsHelper.put(MyApplication.getInstance(),"wyc_limit",count+1);
                    }else {
                        RxBus.get().post("refresh",new RefreshEvent<>("ai_sync"));
                    }
                    // A reply that arrives after the user left is counted but not shown.
                    if (isAdded()) {
                        ResultActivity.start(requireActivity(),content, stringBuilder.toString(),"wyc");
                    }
                } else if (code == 400 && isAdded()) {
                    // An empty message gets a default text; an exact match of the content message
                    // is kept as is and skips the timeout check, and any other message containing
                    // "timeout" is replaced by the timeout text.
                    if (StringUtil.isEmpty(chatInfo.message)) {
                        chatInfo.message = "服务器错误，请修改后重试!";
                    }
                    String str = chatInfo.message;
                    if (chatInfo.message.equals("请求内容不合法，请修改后重试!")) {
                        str = "请求内容不合法，请修改后重试!";
                    } else {
                        if (chatInfo.message.contains("timeout")) {
                            str = "服务器连接超时，请重试!";
                        }
                    }
                    CommonUtils.showConfirmDialog(requireActivity(), str, "取消", "知道了", null);
                } else if (isAdded()) {
                    ToastUtil.showToast(requireActivity(), chatInfo.message);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // This failure variant only closes the loading dialog and reports nothing.
                hideLoading();
            }

            @Override
            public void onFailed(String url, String errMsg) {
                hideLoading();
                // Here this is the anonymous StatusCallback, not the fragment.
                ReportUtils.notifyFailed(this, url, errMsg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_original, null);
        // Binding must come before initView, which uses the bound list and input views.
        ButterKnife.bind(this, root);
        // Registration lets onRefresh receive "refresh" events until onDestroy unregisters.
        RxBus.get().register(this);
        initView();
        return root;
    }

    private void initView() {
        // Starts at "2" to match the adapter's default second tag, as onRefresh also does.
        changeType = "2";
        int strength = (int) PrefsHelper.get(requireActivity(), "strength", 3);

        this.intensity = strength;
        tagAdapter = new TagAdapter(requireActivity());
        tagAdapter.setTags(tags);
        tagAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        mTagRv.setLayoutManager(linearLayoutManager);
        mTagRv.setAdapter(tagAdapter);

        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the whole text length against 3000, e.g. 120 characters gives "120/3000".
                mSizeTv.setText(mInputEt.getText().length() + "/3000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Restores the cached text; setText fires the watcher, so the counter updates at once.
        content = (String) PrefsHelper.get(requireActivity(), "wyc_cache", "");
        mInputEt.setText(content);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog and shared dialogs so none outlive the fragment.
        hideLoading();
        RxBus.get().unregister(this);
        CommonUtils.dismissDialog();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // Only the "wyc_create" action is handled: it resets to the second tag and type "2" and
        // reloads the cached text.
        if (event.action.equals("wyc_create")) {
            isSecProduce = false;
            tagAdapter.selectedPosition = 1;
            changeType = "2";
            tagAdapter.notifyDataSetChanged();
            content = (String) PrefsHelper.get(requireActivity(), "wyc_cache", "");
            mInputEt.setText(content);
        }
    }

    @OnClick({R.id.m_history_tv, R.id.m_set_tv, R.id.m_clear_tv, R.id.m_create_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_history_tv:
                // Opens the works history with type "2".
                AIWorksActivity.start(requireActivity(),"2");
                break;
            case R.id.m_set_tv:
                StrengthDialog strengthDialog = new StrengthDialog(requireActivity());
                strengthDialog.setListener(new IntCallback() {
                    @Override
                    public void onCode(int code) {
                        // The chosen strength is kept in the field for the next request and stored
                        // so initView restores it later.
                        intensity = code;
                        PrefsHelper.put(requireActivity(),"strength",intensity);
                    }
                });
                strengthDialog.show();
                break;
            case R.id.m_clear_tv:
                // Clears both the input and its cache so the text is not restored next time.
                mInputEt.setText("");
                PrefsHelper.put(requireActivity(),"wyc_cache","");
                break;
            case R.id.m_create_tv:
                // Text under 50 characters asks which action to take instead of generating, e.g.
                // 30 characters opens the dialog; 50 or more goes straight to the login check and
                // startGenerate.
                content = mInputEt.getText().toString();
                if (StringUtil.isEmpty(content)) {
                    ToastUtil.showToast(requireActivity(), "请输入文案!");
                    return;
                }

                if (content.length() < 50) {
                    CommonUtils.showConfirmDialog(requireActivity(), "文案过少，请确定改写还是创作文案!", "改写文案", "创作文案", new IntCallback() {
                        @Override
                        public void onCode(int code) {
                            // The first button needs login and VIP before startGenerate; without
                            // VIP a dialog offers the charge screen at index 1.
                            if (code == 0) { //改写文案
                                if (!UserSession.getInstance().isLoggedIn()) { //未登录，就登录再说
                                    CommonUtils.goLogin(requireActivity());
                                    return;
                                }
                                boolean isVip = UserManager.getInstance().isVip() || UserManager.getInstance().isSvip();
                                DebugLogger.log("isVip=="+isVip);
                                if (isVip) {
                                    startGenerate();
                                } else {
                                    MessageDialog2 messageDialog = new MessageDialog2(getActivity());
                                    messageDialog.setTitle("温馨提示");
                                    messageDialog.setMessage("开通SVIP,即可使用此功能!");
                                    messageDialog.setNegative("取消",null);
                                    messageDialog.setPositive("开通",R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ChargeActivity.class);
                                            intent.putExtra("index", 1);
                                            startActivity(intent);
                                            messageDialog.dismiss();
                                        }
                                    });
                                    messageDialog.show();
                                }
                            } else if (code == 1) {//创作文案
                                // The second button only posts an "ai_create" refresh event for
                                // another screen to handle.
                                RxBus.get().post("refresh",new RefreshEvent<>("ai_create"));
                            }
                        }
                    });
                    return;
                }

                if (!UserSession.getInstance().isLoggedIn()) { //未登录，就登录再说
                    CommonUtils.goLogin(requireActivity());
                    return;
                }
                startGenerate();
                break;
        }
    }

    @Override
    public void onCode(int code) {
        // Re-tapping the selected tag changes nothing, so the list is not redrawn and changeType
        // stays.
        if (tagAdapter.selectedPosition != code) {
            tagAdapter.selectedPosition = code;
            tagAdapter.notifyDataSetChanged();
            // Maps the tapped tag position to the one-based type sent to the server: position 0
            // gives "1", position 2 gives "3". initView starts at "2" to match the preselected second tag.
            changeType = (code + 1) + "";
        }
    }

    /**
     * The dialog is created once and reused; each call restarts its progress at 0 before showing
     * it.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(requireActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.startFakeProgress(0);
        loadingDialog.showDialog();
    }

    /**
     * Safe to call before any showLoading, since the dialog may still be null.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hideDialog();
        }
    }
}
