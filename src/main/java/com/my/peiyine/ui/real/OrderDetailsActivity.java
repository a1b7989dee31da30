/*
 * Shows one voice-over order passed in the "realInfo" intent extra and lets the user act on it.
 * onCreate fills in anchor price and avatar, then merges any locally stored share fields. initView
 * binds the views, and bindOrderInfo fills them in before calling refreshStatus, which maps the
 * numeric status to a lit progress timeline, visible panels and a price breakdown from
 * updatePriceInfo. Clicks go to payment, note editing, export, share, or one of two playback rows
 * that share the static AudioPlayer. messageHandler carries results back to the UI: 2 runs the 200
 * ms seek-bar refresh, 3000 re-runs refreshStatus after export confirmation, and 4000 locks the
 * edited note fields.
 */
package com.my.peiyine.ui.real;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.bizinterface.OrderReporter;
import com.my.peiyine.business.db.RealDatabase;
import com.my.peiyine.bl.exportshare.ShareExportManage;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.dialog.DemandInputDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.ui.exportshare.ExportActivity;
import com.my.utils.strings.StringUtil;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

//配音订单详情
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    RelativeLayout titleLayout;
    ImageView backIcon;
    TextView titleTv;
    /**
     * Output of CommonUtils.calcPayAmount for the anchor price table and text length; set by
     * refreshStatus for non-audition pending orders and by updatePriceInfo.
     */
    int basePrice;
    View waitLine;
    ImageView waitIcon;
    View auditingLine;
    ImageView auditingIcon;
    View auditedLine;
    ImageView auditedIcon;
    View peiyiningLine;
    ImageView peiyiningIcon;
    View peiyinedLine;
    ImageView peiyinedIcon;
    ImageView overIcon;
    TextView waitTv;
    TextView auditingTv;
    TextView auditedTv;
    TextView peiyiningTv;
    TextView peiyinedTv;
    TextView overTv;
    TextView peiyinNameTv;
    TextView nameTv;
    ImageView headIcon;
    TextView statusTv;
    TextView peiyinTimeView;
    TextView totalPriceTv;
    TextView videoPriceTv;
    TextView tryPriceTv;
    TextView couponPriceTv;
    TextView priceTv;
    TextView orderIdTv;
    TextView discountTv;
    LinearLayout txtLayout;
    TextView txtTv;
    /**
     * Starts false, so the first tap on the text row shows the full text.
     */
    boolean txtExpanded;
    LinearLayout videoLayout;
    ImageView videoIcon;
    EditText speedEdit;
    TextView musicView;
    TextView mobileTv;
    EditText volumeEdit;
    EditText feelEdit;
    EditText otherEdit;
    EditText needEdit;
    ImageView playTryIcon;
    SeekBar tryBar;
    TextView tryPlayDur;
    TextView tryTotalDur;
    ImageView playIcon;
    SeekBar playBar;
    TextView playDur;
    TextView totalDur;
    TextView exportTv;
    TextView shareTv;
    TextView tryTv;
    TextView tipTv;
    TextView payTv;
    TextView changeTv;
    LinearLayout payLayout;
    /**
     * Set when the audition track is started and cleared when the main track is started, so at
     * most one of these two flags is true; they decide which row refreshProgress, onPrepared and
     * onCompletion update.
     */
    boolean isTryPlaying;
    boolean isPlaying;
    /**
     * The order being shown; it is changed in place (status, note, fee, paid, giftcard, duration)
     * and then handed to the pay, export and share screens.
     */
    RealInfo realInfo;
    /**
     * Parsed from realInfo.status in refreshStatus; read by updateAuditionViews and by the pay and
     * export click branches.
     */
    int statusCode;
    /**
     * False when the anchor lookup returned null; the pay button then only shows a toast.
     */
    boolean hasAnchor;
    LinearLayout needLayout;
    LinearLayout discountLayout;
    LinearLayout tryLayout;
    LinearLayout playLayout;
    LinearLayout shareLayout;
    /**
     * Written only by updatePriceInfo; it stays 0 in statuses that never call it, such as 0, 1 and
     * 2.
     */
    int totalFee; //应交金额
    /**
     * totalFee minus giftcardPrice; written to realInfo.paid when paying from status 3.
     */
    int paidPrice;
    LinearLayout priceInfoLayout;
    /**
     * Either 100 when the order has a video URL or 0 when it has none.
     */
    int videoFee;
    boolean videoExpanded;
    int giftcardPrice;
    /**
     * Toggles the change button between "enable editing" and "save and submit".
     */
    boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // The extra is required: the next line dereferences it.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        // Keeps the trade number under originTradeNo, which is what the order-id row displays.
        realInfo.originTradeNo = realInfo.out_trade_no;
        AnchorDetails.AnchorsBean anchorsBean = RealAnchorManager.instance().getAnchorById(realInfo.anchorid);
        // Without a matching anchor, a fixed fallback price table is used and the picture is left
        // empty, so bindOrderInfo shows the default avatar.
        if (anchorsBean == null) {
            hasAnchor = false;
            realInfo.anchorprice = ("100,40|200,80|300,120|400,160|500,200|600,240");
            realInfo.anchorPic = "";
        } else {
            hasAnchor = true;
            realInfo.anchorprice = (anchorsBean.getAnchor().getPrice());
            realInfo.anchorPic = (anchorsBean.getAnchor().getIcon());
        }

        // An ID of 0 on the returned record is treated as "no stored row"; otherwise the locally
        // saved ID, share URL, title and file name replace the intent values.
        RealInfo detailsInfo = RealDatabase.getInstance(this).queryById(realInfo.id);
        if (detailsInfo.ID != 0) {
            //表示有数据
            realInfo.ID = detailsInfo.ID;
            realInfo.shareUrl = detailsInfo.shareUrl;
            realInfo.title = detailsInfo.title;
            realInfo.mp3worksName = detailsInfo.mp3worksName;
        }
        // initView ends in bindOrderInfo and refreshStatus, so realInfo must be complete before
        // this call.
        initView();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        backIcon = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        waitIcon = findViewById(R.id.m_wait_iv);
        waitLine = findViewById(R.id.wait_line);
        auditingIcon = findViewById(R.id.m_auditing_iv);
        auditingLine = findViewById(R.id.auditing_line);
        auditedIcon = findViewById(R.id.m_audited_iv);
        auditedLine = findViewById(R.id.audited_line);
        peiyiningIcon = findViewById(R.id.m_peiyining_iv);
        peiyiningLine = findViewById(R.id.peiyining_line);
        peiyinedIcon = findViewById(R.id.m_peiyined_iv);
        peiyinedLine = findViewById(R.id.peiyined_line);
        overIcon = findViewById(R.id.m_over_iv);
        waitTv = findViewById(R.id.m_wait_tv);
        auditingTv = findViewById(R.id.m_auditing_tv);
        auditedTv = findViewById(R.id.m_audited_tv);
        peiyiningTv = findViewById(R.id.m_peiyining_tv);
        peiyinedTv = findViewById(R.id.m_peiyined_tv);
        overTv = findViewById(R.id.m_over_tv);
        // These two spacer fields are declared further down with updateAuditionViews, which hides
        // them for non-audition orders.
        auditingSpace = findViewById(R.id.auditing_space);
        auditedSpace = findViewById(R.id.audited_space);
        peiyinNameTv = findViewById(R.id.m_peiyin_name_tv);
        nameTv = findViewById(R.id.m_name_tv);
        headIcon = findViewById(R.id.m_head_iv);
        statusTv = findViewById(R.id.m_status_tv);
        peiyinTimeView = findViewById(R.id.m_peiyin_time_tv);
        priceInfoLayout = findViewById(R.id.m_price_info_ll);
        totalPriceTv = findViewById(R.id.m_total_price_tv);
        videoPriceTv = findViewById(R.id.m_video_price_tv);
        tryPriceTv = findViewById(R.id.m_try_price_tv);
        couponPriceTv = findViewById(R.id.m_coupon_price_tv);
        priceTv = findViewById(R.id.m_price_tv);
        // Kept local because, like txtIcon and the show-video views below, it is only looked up
        // here and never updated later.
        LinearLayout orderIdLayout = findViewById(R.id.m_order_id_ll);
        orderIdTv = findViewById(R.id.m_order_id_tv);
        discountLayout = findViewById(R.id.m_discount_ll);
        discountTv = findViewById(R.id.m_discount_tv);
        txtLayout = findViewById(R.id.m_txt_ll);
        ImageView txtIcon = findViewById(R.id.m_txt_iv);
        txtTv = findViewById(R.id.m_txt_tv);
        videoLayout = findViewById(R.id.m_video_ll);
        LinearLayout showVideoLayout = findViewById(R.id.m_show_video_ll);
        ImageView showVideoIcon = findViewById(R.id.m_show_video_iv);
        videoIcon = findViewById(R.id.m_video_iv);
        musicView = findViewById(R.id.m_music_tv);
        mobileTv = findViewById(R.id.m_mobile_tv);
        changeTv = findViewById(R.id.m_change_tv);
        speedEdit = findViewById(R.id.m_speed_et);
        volumeEdit = findViewById(R.id.m_volume_et);
        feelEdit = findViewById(R.id.m_feel_et);
        otherEdit = findViewById(R.id.m_other_et);
        needLayout = findViewById(R.id.m_need_ll);
        needEdit = findViewById(R.id.m_need_et);
        tryLayout = findViewById(R.id.m_try_ll);
        playTryIcon = findViewById(R.id.m_play_try_iv);
        tryBar = findViewById(R.id.m_try_bar);
        tryPlayDur = findViewById(R.id.m_try_play_dur);
        tryTotalDur = findViewById(R.id.m_try_total_dur);
        playLayout = findViewById(R.id.m_play_ll);
        playIcon = findViewById(R.id.m_play_iv);
        playBar = findViewById(R.id.m_play_bar);
        playDur = findViewById(R.id.m_play_dur);
        totalDur = findViewById(R.id.m_total_dur);
        shareLayout = findViewById(R.id.m_share_ll);
        exportTv = findViewById(R.id.m_export_tv);
        shareTv = findViewById(R.id.m_share_tv);
        payLayout = findViewById(R.id.m_pay_ll);
        tryTv = findViewById(R.id.m_try_tv);
        payTv = findViewById(R.id.m_pay_tv);
        tipTv = findViewById(R.id.m_tip_tv);

        titleLayout.setBackgroundResource(R.color.white);
        backIcon.setImageResource(R.mipmap.icon_arrow_left_black);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        titleTv.setText("订单详情");

        // Offsets the white title bar below the status bar, switches both system bars to dark
        // icons, and lets the layout react to the soft keyboard.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBarMarginTop(findViewById(R.id.title_layout));
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(16);
        immersionBar.init();

        // Every click is routed to the single onClick switch on view id; both seek bars report to
        // this activity.
        backIcon.setOnClickListener(this);
        txtLayout.setOnClickListener(this);
        showVideoLayout.setOnClickListener(this);
        tryTv.setOnClickListener(this);
        payTv.setOnClickListener(this);
        exportTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        playTryIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        tryBar.setOnSeekBarChangeListener(this);
        playBar.setOnSeekBarChangeListener(this);
        // Runs last, after every view field has been assigned, because binding and refreshStatus
        // write to almost all of them.
        bindOrderInfo();
    }

    /**
     * Created during activity construction, so its messages are handled on the main thread; each
     * case either reschedules itself or applies a result posted from submitOrderStatus.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    refreshProgress();
                    break;
                case 2000:
                    // Message 2000 only posts another 2000 a second later, so once started it
                    // repeats until removeCallbacksAndMessages clears the queue.
                    scheduleProgressUpdate();
                    break;
                case 3000:
                    // Posted after a successful export confirmation has set realInfo.status to
                    // "6", so the screen redraws in the completed state.
                    refreshStatus();
                    break;
                case 4000:
                    // Posted after a successful note submit; isEditing is already false at this
                    // point, so the next tap re-enters edit mode.
                    changeTv.setText("修改");
                    speedEdit.setEnabled(false);
                    volumeEdit.setEnabled(false);
                    feelEdit.setEnabled(false);
                    otherEdit.setEnabled(false);
                    break;
            }
            return false;
        }
    });

    /**
     * Polls the shared player every 200 ms and moves whichever row is active. The loop stops by
     * itself once the player is released, because no new message is posted then.
     */
    private void refreshProgress() {
        if (!AudioPlayer.isReleased()) {
            if (isTryPlaying) {
                tryPlayDur.setText(TimeFormatter.formatTime(AudioPlayer.getPosition()));
                tryBar.setProgress(AudioPlayer.getPosition());
            }
            if (isPlaying) {
                playDur.setText(TimeFormatter.formatTime(AudioPlayer.getPosition()));
                playBar.setProgress(AudioPlayer.getPosition());
            }
            // Reschedules itself; onPrepared starts the first run.
            Message msg = messageHandler.obtainMessage(2);
            messageHandler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Shows a blocking progress dialog while OrderReporter sends the status. Success is applied
     * through messageHandler: status "2" (the export confirmation) marks the order completed, and
     * any other status locks the note editors.
     */
    private void submitOrderStatus(RealInfo info, String status) {
        ProgressDialog mProgressDialog = ProgressDialog.show(OrderDetailsActivity.this, null, "请求确认中...");
        new OrderReporter(this).submit(status, info, new StatusCallback() {
            @Override
            public void onSuccess(String result) {
                if (status.equals("2")) {
                    // Only the local copy is advanced to the completed status; refreshStatus, run
                    // by message 3000, then shows the completed layout and the export text.
                    realInfo.status = "6";
                    messageHandler.sendEmptyMessage(3000);
                } else {
                    messageHandler.sendEmptyMessage(4000);
                }
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailed(String result) {
                mProgressDialog.dismiss();
            }

            // Failures that carry a task name are passed to ReportUtils together with the callback
            // itself.
            @Override
            public void onFailed(String task, String result) {
                ReportUtils.notifyFailed(this, task, result);
            }
        });
    }

    /**
     * Starts the one-second 2000 loop; the handler calls this again on every 2000, so each call
     * adds one more recurring message.
     */
    private void scheduleProgressUpdate() {
        messageHandler.sendEmptyMessageDelayed(2000, 1000);
    }

    /**
     * Spacers between timeline nodes; hidden together with the audition nodes when the order is
     * not an audition order.
     */
    View auditingSpace;
    View auditedSpace;

    /**
     * Only ever switches nodes and connector lines to the highlighted style and never back, so
     * calling it again after a status change just lights more of the timeline.
     */
    private void updateAuditionViews() {
        //类型不是试听，有的样式就不能展示
        if (realInfo.isaudition.equals("0")) {
            auditingIcon.setVisibility(View.GONE);
            auditingTv.setVisibility(View.GONE);
            auditedSpace.setVisibility(View.GONE);
            auditingLine.setVisibility(View.GONE);
            auditedIcon.setVisibility(View.GONE);
            auditingSpace.setVisibility(View.GONE);
            auditedTv.setVisibility(View.GONE);
            auditedLine.setVisibility(View.GONE);
        }

        //状态越往后，点亮的进度节点越多
        switch (statusCode) {
            // Status 0 falls through and is drawn like status 1.
            case 0:
            case 1://待支付
                waitIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 2://试听中
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                auditingIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 3://试听完成
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                auditingIcon.setImageResource(R.drawable.circle_theme);
                auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                auditedIcon.setImageResource(R.drawable.circle_theme);
                break;
            // Example: a non-audition order in status 4 lights the wait icon, its line, and the
            // dubbing icon; the hidden audition nodes are skipped.
            case 4://配音中
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                    auditedIcon.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 5://配音完成
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                    auditedIcon.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_theme);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedIcon.setImageResource(R.drawable.circle_theme);
                break;
            case 6://完成
                waitIcon.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                    auditedIcon.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_theme);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedIcon.setImageResource(R.drawable.circle_theme);
                peiyinedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                overIcon.setImageResource(R.drawable.circle_theme);
                break;
        }
    }

    /**
     * 获取输入框的值
     */
    private String readEditText(EditText editText) {
        // Inverse of setTextOrDefault: the "暂无" placeholder reads back as an empty string, so it
        // never ends up inside the saved note.
        return editText.getText().toString().equals("暂无") ? "" : editText.getText().toString();
    }

    /**
     * 值为空时显示暂无，否则显示内容
     */
    private void setTextOrDefault(EditText editText, String value) {
        // An empty or missing value shows the placeholder instead of leaving the field blank.
        if (StringUtil.isEmpty(value)) {
            editText.setText("暂无");
        } else {
            editText.setText(value);
        }
    }

    private void refreshStatus() {
        // A missing audition flag counts as an audition order, so the later equals checks on it do
        // not dereference null.
        if (realInfo.isaudition == null) {
            realInfo.isaudition = "1";
        }
        //非试听订单不会处于试听完成状态，按待支付处理
        if (realInfo.isaudition.equals("0") && realInfo.status.equals("3")) {
            realInfo.status = "1";
        }
        // Throws NumberFormatException on a non-numeric status. A number outside 0–6 matches no
        // case in either switch, so nothing is lit or shown.
        statusCode = Integer.parseInt(realInfo.status);
        updateAuditionViews();
        // Each case only makes views visible or recolors them and never hides earlier ones. Going
        // from 5 to 6 through message 3000 therefore keeps the state-5 panels and adds the
        // completed ones.
        switch (statusCode) {
            case 0:
            case 1://待支付
                statusTv.setText("待支付");
                payLayout.setVisibility(View.VISIBLE);
                tryTv.setVisibility(View.GONE);
                tipTv.setVisibility(View.VISIBLE);
                changeTv.setVisibility(View.VISIBLE);
                // A pending audition order shows only the fixed 10 audition fee; a pending direct
                // order shows the full calcPayAmount price.
                if (realInfo.isaudition.equals("1")) {
                    discountTv.setText("￥10");
                } else {
                    basePrice = CommonUtils.calcPayAmount(realInfo.anchorprice, realInfo.textlength);
                    discountTv.setText("￥" + basePrice);
                }
                payTv.setText("支付");
                break;
            case 2://试听中
                statusTv.setText("试音中");
                peiyinTimeView.setVisibility(View.VISIBLE);
                auditingTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                break;
            case 3://试听完成
                statusTv.setText("试音完成");
                changeTv.setVisibility(View.VISIBLE);
                auditingTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                // Fills the price breakdown, including totalFee and paidPrice, which the pay
                // button reads in this status.
                updatePriceInfo();
                tryLayout.setVisibility(View.VISIBLE);
                // Audio durations come back as long and are cast to int for TimeFormatter.
                long tryTime = AudioPlayer.getDuration(realInfo.auditionurl);
                tryTotalDur.setText(TimeFormatter.formatTime((int) tryTime));
                // The pay row stays visible here, together with the try button that opens the
                // demand dialog.
                discountLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                tryTv.setVisibility(View.VISIBLE);
                break;
            case 4://配音中
                statusTv.setText("配音中");
                // The audition fee line reads 0 and the audition player is hidden for non-audition
                // orders; otherwise the fixed fee and the audition track length are shown.
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                    tryPriceTv.setText("￥0");
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    tryPriceTv.setText("￥10");
                    long tryDuration = AudioPlayer.getDuration(realInfo.auditionurl);
                    tryTotalDur.setText(TimeFormatter.formatTime((int) tryDuration));
                }
                auditingTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyiningTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                discountLayout.setVisibility(View.GONE);

                updatePriceInfo();
                break;
            case 5://配音完成
                statusTv.setText("配音完成");
                playLayout.setVisibility(View.VISIBLE);

                auditingTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyiningTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedTv.setTextColor(ContextCompat.getColor(this, R.color.blue));

                if (realInfo.isaudition.equals("0")) {
                    tryPriceTv.setText("￥0");
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    tryPriceTv.setText("￥10");
                    long tryDuration = AudioPlayer.getDuration(realInfo.auditionurl);
                    tryTotalDur.setText(TimeFormatter.formatTime((int) tryDuration));
                }
                // Length of the finished dubbing track, shown in the main player row before
                // playback starts.
                long totalTate = AudioPlayer.getDuration(realInfo.resulturl);
                totalDur.setText(TimeFormatter.formatTime((int) totalTate));
                discountLayout.setVisibility(View.GONE);

                // Sharing and exporting open here; in this status the export button first confirms
                // completion instead of opening the export screen.
                shareLayout.setVisibility(View.VISIBLE);
                updatePriceInfo();
                break;
            case 6://完成
                statusTv.setText("已完成");
                updatePriceInfo();
                playLayout.setVisibility(View.VISIBLE);
                auditingTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                auditedTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyiningTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                peiyinedTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                overTv.setTextColor(ContextCompat.getColor(this, R.color.blue));
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                    tryPriceTv.setText("￥0");
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    tryPriceTv.setText("￥10");
                    long tryDuration = AudioPlayer.getDuration(realInfo.auditionurl);
                    tryTotalDur.setText(TimeFormatter.formatTime((int) tryDuration));
                }
                long totalTate2 = AudioPlayer.getDuration(realInfo.resulturl);
                totalDur.setText(TimeFormatter.formatTime((int) totalTate2));
                shareLayout.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                // Only from here on does the export button open ExportActivity.
                exportTv.setText("导出配音");
                break;
        }
    }

    /**
     * Copies static order fields into views, parses the note into the four or five editors, and
     * then calls refreshStatus for everything that depends on status.
     */
    private void bindOrderInfo() {
        nameTv.setText("配音人：" + realInfo.anchorname);
        peiyinNameTv.setText(CommonUtils.truncateTo15(realInfo.text));
        // An empty picture (always the case when no anchor was found) uses the bundled default
        // avatar.
        if (StringUtil.isEmpty(realInfo.anchorPic)) {
            headIcon.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader imageLoader = ImageLoader.with(this);
            imageLoader.centerCrop();
            imageLoader.load(realInfo.anchorPic);
            imageLoader.into(headIcon);
        }
        orderIdTv.setText(realInfo.originTradeNo);
        txtTv.setText(realInfo.text);
        // The video block is hidden without a URL; otherwise ImageLoader loads from the video URL
        // into the thumbnail view.
        if (StringUtil.isEmpty(realInfo.videourl)) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.with(this);
            imageLoader.centerCrop();
            imageLoader.load(realInfo.videourl);
            imageLoader.into(videoIcon);
        }
        if (StringUtil.isEmpty(realInfo.bgmname)) {
            musicView.setText("暂无");
        } else {
            musicView.setText(realInfo.bgmname);
        }
        mobileTv.setText(realInfo.telephone);
        // An empty note is replaced by a four-label template so that the split below yields four
        // segments.
        if (StringUtil.isEmpty(realInfo.note)) {
            //语速|音量|感情|其他|需求
            realInfo.note = ("语速：|音量：|感情：|其他：");
        }
        // The pipe is escaped because String.split takes a regex; trailing empty segments are
        // dropped by split.
        String[] split = realInfo.note.split("\\|");
        // Each segment loses its three-character label when present. For example,
        // "语速：快|音量：大|感情：|其他：" gives speed "快" and volume "大", and the last two are empty so they
        // show the placeholder.
        setTextOrDefault(speedEdit, split.length > 0 ? (split[0].startsWith("语速：")
                ? split[0].substring(3, split[0].length()) : split[0]) : split[0]);
        setTextOrDefault(volumeEdit, split.length > 1 ? (split[1].startsWith("音量：")
                ? split[1].substring(3, split[1].length()) : split[1]) : "");
        setTextOrDefault(feelEdit, split.length > 2 ? (split[2].startsWith("感情：")
                ? split[2].substring(3, split[2].length()) : split[2]) : "");
        setTextOrDefault(otherEdit, split.length > 3 ? (split[3].startsWith("其他：")
                ? split[3].substring(3, split[3].length()) : split[3]) : "");
        // A fifth segment exists only when a demand was saved. Its row visibility later tells the
        // save branch whether to write the demand back.
        if (split.length > 4) {
            needLayout.setVisibility(View.VISIBLE);
            setTextOrDefault(needEdit, split[4].startsWith("需求：") ? split[4].substring(3, split[4].length()) : split[4]);
        } else {
            needLayout.setVisibility(View.GONE);
        }
        // Runs last because the status views depend on the anchor and price fields set above.
        refreshStatus();
    }

    /**
     * Builds the breakdown. For example, base 80 plus video 100 plus the audition fee 10 gives
     * totalFee 190, and a gift card of 20 gives paidPrice 170.
     */
    private void updatePriceInfo() {
        priceInfoLayout.setVisibility(View.VISIBLE);

        basePrice = CommonUtils.calcPayAmount(realInfo.anchorprice, realInfo.textlength);
        totalPriceTv.setText("￥" + basePrice);

        if (StringUtil.isEmpty(realInfo.videourl)) {
            videoPriceTv.setText("￥0");
            videoFee = 0;
        } else {
            videoFee = 100;
            videoPriceTv.setText("￥100");
        }

        //优惠金额
        if (StringUtil.isEmpty(realInfo.giftcard)) {
            giftcardPrice = 0;
            discountTv.setText("￥0");
        } else {
            giftcardPrice = Integer.parseInt(realInfo.giftcard);
            if (giftcardPrice > 0) {
                discountTv.setText("-￥" + giftcardPrice);
            }
        }
        //根据试听时候判断是否试听费成立
        if (realInfo.isaudition.equals("0")) {
            totalFee = basePrice + videoFee;
        } else {
            totalFee = basePrice + videoFee + 10;
        }
        //实付金额
        paidPrice = totalFee - giftcardPrice;

        priceTv.setText("￥" + paidPrice);
    }

    @Override
    public void onClick(View v) {
        // Created for every click but only used by the pay confirmation, which captures it in the
        // listener.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_show_video_ll:
                if (videoExpanded) {
                    videoExpanded = false;
                    videoIcon.setVisibility(View.GONE);
                } else {
                    videoExpanded = true;
                    videoIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.m_txt_ll:
                if (txtExpanded) {
                    txtExpanded = false;
                    txtTv.setVisibility(View.GONE);
                } else {
                    txtExpanded = true;
                    txtTv.setVisibility(View.VISIBLE);
                }
                break;
            // Hands the order to DemandInputDialog, which takes it from here.
            case R.id.m_try_tv:
                DemandInputDialog demandDialog = new DemandInputDialog(this);
                demandDialog.setRealInfo(realInfo);
                demandDialog.show();
                break;
            // The first tap unlocks only the four note editors (the demand editor is never
            // enabled). The second tap writes them back in the same label|value format that
            // bindOrderInfo parses and submits the order with status "4".
            case R.id.m_change_tv:
                if (!isEditing) {
                    isEditing = true;
                    changeTv.setText("确定");
                    speedEdit.setEnabled(true);
                    volumeEdit.setEnabled(true);
                    feelEdit.setEnabled(true);
                    otherEdit.setEnabled(true);
                } else {
                    isEditing = false;
                    //语速|音量|感情|其他|需求
                    //需求不一定有
                    if (needLayout.getVisibility() == View.VISIBLE) {
                        realInfo.note = ("语速：" + readEditText(speedEdit) + "|音量："
                                + readEditText(volumeEdit) + "|感情："
                                + readEditText(feelEdit) + "|其他："
                                + readEditText(otherEdit) + "|需求："
                                + readEditText(needEdit));
                    } else {
                        realInfo.note = ("语速：" + readEditText(speedEdit) + "|音量："
                                + readEditText(volumeEdit) + "|感情："
                                + readEditText(feelEdit) + "|其他："
                                + readEditText(otherEdit));
                    }
                    submitOrderStatus(realInfo, "4");
                }
                break;
            case R.id.m_pay_tv:
                // Payment is refused when the anchor lookup in onCreate found no anchor.
                if (!hasAnchor) {
                    ToastUtil.show(OrderDetailsActivity.this, "主播已离职，请重新选择一个主播");
                    return;
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "温馨提示", "请仔细核对您的配音文本！尤其是地址、电话和产品名称，一经确认不予修改", "确定", "取消");
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Status 0 or 1 opens RealPayActivity as "pay" for direct orders or
                        // "audition" for audition orders. Status 3 first stores the computed fee,
                        // paid amount and gift card as strings, then opens it as "pay".
                        if (statusCode == 1 || statusCode == 0) {
                            //待支付 =去支付
                            intent.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                            if (realInfo.isaudition.equals("0")) {
                                intent.putExtra("type", "pay");
                            } else {
                                intent.putExtra("type", "audition");
                            }
                            intent.putExtra("realInfo", realInfo);
                            startActivity(intent);
                        } else if (statusCode == 3) {
                            //试听完成 =去支付
                            realInfo.fee = (totalFee + "");
                            realInfo.paid = (paidPrice + "");
                            realInfo.giftcard = (giftcardPrice + "");
                            intent.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                            intent.putExtra("type", "pay");
                            intent.putExtra("realInfo", realInfo);
                            startActivity(intent);
                        }
                        // Runs after any confirmation, so the details screen closes even in
                        // statuses that open nothing.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
            case R.id.m_export_tv:
                // In status 5 a fresh RealInfo carrying only the trade number and status "6" is
                // submitted with status "2". On success realInfo is marked completed and redrawn,
                // and the next tap exports.
                if (statusCode == 5) {
                    RealInfo data = new RealInfo();
                    data.out_trade_no = realInfo.out_trade_no;
                    data.status = "6";
                    submitOrderStatus(data, "2");
                } else {
                    ExportActivity.startExportReal(this, "real", realInfo);
                }
                break;
            case R.id.m_share_tv:
                // Stores the result track length as a string on the order before it is handed to
                // sharing.
                realInfo.duration = AudioPlayer.getDuration(realInfo.resulturl) + "";
                ShareExportManage.getInstance(this).shareRealInfo(this, realInfo);
                break;
            case R.id.m_play_try_iv:
                // Stopping the audition track releases the shared player rather than pausing it,
                // which also ends the 200 ms refresh loop.
                if (isTryPlaying) {
                    isTryPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_pause);
                    AudioPlayer.release();
                } else {
                    // An empty audition URL only shows a toast and leaves both flags unchanged.
                    if (StringUtil.isEmpty(realInfo.auditionurl)) {
                        ToastUtil.show(OrderDetailsActivity.this, "试听获取异常，请联系客服");
                        return;
                    }
                    isTryPlaying = true;
                    // Only one track plays at a time, so starting this one clears the main track's
                    // flag and icon. The anchor_play drawable marks the row that is playing.
                    isPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_play);
                    playIcon.setImageResource(R.drawable.anchor_pause);
                    AudioPlayer.playWithoutErrorListener(realInfo.auditionurl.trim(), this, this);
                }
                break;
            case R.id.m_play_iv:
                // The main track pauses instead of releasing, so the player stays alive and
                // refreshProgress keeps polling while it is paused.
                if (isPlaying) {
                    isPlaying = false;
                    playIcon.setImageResource(R.drawable.anchor_pause);
                    AudioPlayer.pause();
                } else {
                    isPlaying = true;
                    isTryPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_pause);
                    playIcon.setImageResource(R.drawable.anchor_play);
                    // onPrepared then sets the bar range and calls AudioPlayer.start.
                    AudioPlayer.playWithoutErrorListener(realInfo.resulturl.trim(), this, this);
                }
                break;
        }
    }

    /**
     * Releases the player and clears every pending handler message, stopping both loops, then
     * resets whichever row was playing to 00:00 and position 0.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayer.release();
        messageHandler.removeCallbacksAndMessages(null);
        if (isTryPlaying) {
            tryPlayDur.setText("00:00");
            playTryIcon.setImageResource(R.drawable.anchor_pause);
            tryBar.setProgress(0);
            isTryPlaying = false;
        }
        if (isPlaying) {
            playDur.setText("00:00");
            playIcon.setImageResource(R.drawable.anchor_pause);
            playBar.setProgress(0);
            isPlaying = false;
        }
    }

    /**
     * Sets the active bar's maximum to the file duration, which is the same unit that getPosition
     * feeds into setProgress. It then starts both handler loops and the player.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isTryPlaying) {
            tryPlayDur.setText("00:00");
            tryTotalDur.setText(TimeFormatter.formatTime(AudioPlayer.getFileDuration()));
            tryBar.setMax(AudioPlayer.getFileDuration());
        }
        if (isPlaying) {
            playDur.setText("00:00");
            totalDur.setText(TimeFormatter.formatTime(AudioPlayer.getFileDuration()));
            playBar.setMax(AudioPlayer.getFileDuration());
        }
        Message msg = messageHandler.obtainMessage(2);
        messageHandler.sendMessageDelayed(msg, 200);
        messageHandler.sendEmptyMessageDelayed(2000, 1000);
        AudioPlayer.start();
    }

    /**
     * Queued messages are removed before release so no refresh touches the player or the views
     * after this point.
     */
    @Override
    protected void onDestroy() {
        messageHandler.removeCallbacksAndMessages(null);
        if (!AudioPlayer.isReleased()) {
            AudioPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Progress changes made by code or by dragging are ignored here; seeking happens only when the
     * touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The player is shared, so releasing either bar seeks whatever track is loaded to that bar's
     * position and resumes playback; nothing happens once the player is released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AudioPlayer.isReleased()) {
            AudioPlayer.pause();
            AudioPlayer.seekAndPlay(seekBar.getProgress());
        }
    }
}
