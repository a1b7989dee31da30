/*
 * Lists buyable character packages and buys the chosen one. On creation it fetches the full
 * product list, keeps only entries whose product type is "5", and hands them to a selectable list
 * adapter. The tapped row index is stored in selectedPosition, which the pay button reads later.
 * Buying needs a logged-in session and a non-empty list. It then passes the selected entry's title
 * and prices to PayHelper and, on success, posts an event through EventPoster.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ChargeInfoFetcher;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.pay.wxpay.PayHelper;
import com.my.peiyine.pay.wxpay.PayResultListener;
import com.my.peiyine.ui.adapter.ChargePackageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符包：从商品列表（1150）里取字符包（productType "5"）列出，选中一个后用支付宝购买。
 */
public class CharacterPackageActivity extends BaseActivity {
    /** 商品类型：1 连续包月，2 会员，3 超级会员，4 赠送，5 字符包 */
    private static final String TYPE_CHARACTER_PACKAGE = "5";

    private ChargePackageAdapter adapter;
    private final List<ChargeInfo> packages = new ArrayList<>();
    /**
     * This is an index into packages, starting at 0, so the first package is bought if the user
     * never taps a row. A reload does not reset it.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character_package);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("字符包");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_pay_tv).setOnClickListener(v -> buy());
        adapter = new ChargePackageAdapter(this);
        // The activity's index and the adapter's highlight are updated together, so the row shown
        // as selected is the one buy() charges for.
        adapter.setItemClickListener((recyclerView, itemView, position) -> {
            selectedPosition = position;
            adapter.setSelectedPosition(position);
        });
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);
        loadPackages();
    }

    private void loadPackages() {
        showLoadingSimple("加载中...");
        new ChargeInfoFetcher(this).fetch(new ChargeInfoFetcher.ChargeInfoCallback() {
            @Override
            public void onSuccess(List<ChargeInfo> productList) {
                // List and view changes are made on the UI thread because they touch views and the
                // list that the pay button reads.
                runOnUiThread(() -> {
                    dismissLoading();
                    // Clearing before refilling means a repeated load never duplicates entries.
                    packages.clear();
                    for (ChargeInfo info : productList) {
                        if (TYPE_CHARACTER_PACKAGE.equals(info.getProductType())) {
                            packages.add(info);
                        }
                    }
                    adapter.setItems(packages);
                    // The hint appears whenever no type-"5" product exists, even if the fetch
                    // returned other kinds of products.
                    findViewById(R.id.hint).setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFailed(String cause) {
                runOnUiThread(() -> {
                    dismissLoading();
                    toast(cause);
                    // On failure the previously loaded packages are left as they were, and only
                    // the hint and a toast are shown.
                    findViewById(R.id.hint).setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void buy() {
        // A logged-out user is sent to login and this purchase is dropped, so the user must tap
        // pay again afterwards.
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            return;
        }
        if (packages.isEmpty()) {
            toast("暂无字符包");
            return;
        }
        // Precondition: selectedPosition must be a valid index into the current packages list.
        ChargeInfo info = packages.get(selectedPosition);
        PayHelper payHelper = PayHelper.getInstance(this);
        // The result listener is set on the instance from getInstance before payOrder is called,
        // so the outcome of this order is reported here.
        payHelper.setCallback(new PayResultListener() {
            @Override
            public void onSuccess(String msg) {
                toast("购买成功");
                // 刷新会员和字符数
                EventPoster.getInstance(CharacterPackageActivity.this).post("", null);
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }
        });
        // Prices arrive as strings and are parsed here, with the promotion price passed before the
        // list price. For example, "6.00" and "9.90" become 6.0 and 9.9. A non-numeric price
        // throws NumberFormatException.
        payHelper.payOrder(info.getTitle(), Double.parseDouble(info.getPromotionPrice()),
                Double.parseDouble(info.getPrice()), 0, this);
    }
}
