/*
 * Lets a signed-in user type a prompt, checks their AI allowance, sends the prompt to a backend
 * request and opens a result screen with the reply. A click on the create button stores the text
 * in inputText and passes the login and allowance checks. It then shows the loading dialog and
 * calls requestCreate, whose callback hides the dialog, records the use and either starts
 * ResultActivity or shows an error. Views are injected during onCreateView, and the loading dialog
 * is built once and reused across requests.
 */
package com.my.peiyine.ui.ai;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.ChatInfo;
import com.my.peiyine.bl.bizinterface.model.ParamInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.CallbackUtils;
import com.my.peiyine.callback.listener.CodeCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.StringCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.AIExampleDialog;
import com.my.peiyine.dialog.LoadingDialog2;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class CreateFragment extends Fragment {
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_clear_tv)
    TextView mClearTv;

    LoadingDialog2 loadingDialog;
    /**
     * Snapshot of the input taken when create is clicked; both the request and the result screen
     * use it, so edits typed while a request runs reach neither.
     */
    String inputText;

    /**
     * Sends inputText as the content of a ParamInfo serialized to JSON; the caller shows the
     * loading dialog first, and every callback path hides it again.
     */
    private void requestCreate() {
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.content = inputText;

        ApiClient.request(getActivity(), "1005", new Gson().toJson(paramInfo),0, new StatusCallback() {
            @Override
            public void onSuccess(String result) {
                ChatInfo chatInfo = new Gson().fromJson(result, ChatInfo.class);
                // Hiding first closes the dialog whatever code the reply carries.
                hideLoading();
                if (chatInfo.code == 200) {
                    // Joins all result pieces into one string; only the first has every "\n\n"
                    // removed, so ["\n\nHi", " there"] becomes "Hi there".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < chatInfo.data.results.size(); i++) {
                        if (i == 0) {
                            builder.append(chatInfo.data.results.get(i).replace("\n\n", ""));
                        } else {
                            builder.append(chatInfo.data.results.get(i));
                        }
                    }

                    //刷新免费次数
                    if (UserManager.getInstance().getAiLimit() == -1) {
                        // An allowance of -1 is counted locally, so a stored ai_limit of 2 becomes
                        // 3.
                        int aiNum = (int) PrefsHelper.getInt(MyApplication.getInstance(), "ai_limit", 0);
                        int num = aiNum + 1;
                        PrefsHelper.putInt(MyApplication.getInstance(), "ai_limit", num);
                    } else {
                        // Any other allowance is left to listeners of the refresh tag, told
                        // through an ai_sync event.
                        RxBus.get().post("refresh", new RefreshEvent<>("ai_sync"));
                    }
                    // A reply that arrives after the user left is counted but not shown.
                    if (isAdded()) {
                        ResultActivity.start(getActivity(), inputText, builder.toString(), "create");
                    }

                } else if (chatInfo.code == 400 && isAdded()) {
                    if(StringUtil.isEmpty(chatInfo.message)){
                        chatInfo.message="服务器错误，请修改后重试!";
                    }
                    String message;
                    if(chatInfo.message.equals("请求内容不合法，请修改后重试!")){
                        message="请求内容不合法，请修改后重试!";
                    }else{
                        if(chatInfo.message.contains("timeout")){
                            message="服务器连接超时，请重试!";
                        }else {
                            message=chatInfo.message;
                        }
                    }
                    CommonUtils.showDialog(getActivity(), message,
                            "取消", "知道了", null);
                }else if (isAdded()) {
                    // Any other code shows the server message as a toast, again only while the
                    // fragment is attached.
                    ToastUtil.show(getActivity(), chatInfo.message);
                }
            }

            @Override
            public void onFailed(String message) {
                // This failure only closes the dialog; nothing is shown to the user.
                hideLoading();
            }


            @Override
            public void onFailed(String code, String error) {
                hideLoading();
                // Failures with a code are also handed to ReportUtils along with the callback
                // itself.
                ReportUtils.notifyFailed(this, code, error);
            }
        });
    }

    private void initTextWatcher() {
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 500, so 12 characters gives 12/500; it only
                // displays the count.
                mSizeTv.setText(mInputEt.getText().length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create, null);
        // Binding must run before initTextWatcher, which reads mInputEt.
        ButterKnife.bind(this, rootView);
        initTextWatcher();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog and any dialog CommonUtils opened, in case a request is still
        // pending when the fragment is destroyed.
        hideLoading();
        CommonUtils.dismissDialog();
    }

    @OnClick({R.id.m_clear_tv, R.id.m_create_tv, R.id.m_example_tv, R.id.m_history_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_clear_tv:
                mInputEt.setText("");
                break;
            case R.id.m_create_tv:
                inputText = mInputEt.getText().toString();
                // Empty input stops with a toast, and an anonymous user is sent to login before
                // any allowance check.
                if (StringUtil.isEmpty(inputText)) {
                    ToastUtil.show(getActivity(), "请输入文案!");
                } else {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        CommonUtils.goLogin(getActivity());
                        return;
                    }
                    int freeTimes = SettingsStore.getInstance().getAIWriteLimit();
                    int limitCount = SettingsStore.getInstance().getAIWriteNum();
                    boolean isVip = UserManager.getInstance().isVip() || UserManager.getInstance().isSvip();
                    // checkAiLimit decides from VIP state and the two SettingsStore values;
                    // onStatus starts the request, while onCancel shows a toast for status 3, the
                    // VIP prompt for 5, and nothing for other statuses.
                    CommonUtils.checkAiLimit(getActivity(), isVip, "create", freeTimes, limitCount, new CodeCallback() {
                        @Override
                        public void onStatus(int status) {
                            showLoading();
                            requestCreate();
                        }

                        @Override
                        public void onCancel(int status) {
                            if (status == 3) {
                                ToastUtil.show(getActivity(), "今日次数已用尽!");
                            } else if (status == 5) {
                                CommonUtils.showVipTip(getActivity(), 0);
                            }
                        }
                    });
                }
                break;
            case R.id.m_example_tv:
                AIExampleDialog dialog = new AIExampleDialog(getActivity());
                // A picked example with one value replaces the input text; the two-value form is
                // forwarded to CallbackUtils.
                dialog.setTarget(new StringCallback() {

                    @Override
                    public void onSingle(String target) {
                        mInputEt.setText(target);
                    }

                    @Override
                    public void onDual(String target, String path) {
                        CallbackUtils.dispatch(this, target, path);
                    }
                });
                dialog.show();
                break;
            case R.id.m_history_tv:
                AIWorksActivity.start(getActivity(), "1");
                break;
        }
    }

    /**
     * Creates the dialog on first use with outside taps disabled, then resets its fake progress to
     * 0 before each show, so a repeated request starts from zero.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog=new LoadingDialog2(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.startFakeProgress(0);
        loadingDialog.showDialog();
    }

    public void hideLoading() {
        // The null check covers onDestroy or a callback running before any dialog was built.
        if(loadingDialog!=null){
            loadingDialog.hideDialog();
        }
    }
}
