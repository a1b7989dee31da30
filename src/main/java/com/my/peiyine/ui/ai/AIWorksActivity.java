/*
 * Lists saved AI works of one type, loaded from WorkDao by the "type" intent extra. Type "1" is
 * shown as history and any other value as saved records. The right title button toggles between
 * browse mode (adapter mode 1) and edit mode (mode 2). Leaving edit mode deletes the checked
 * works, then requeries the database and refreshes the list. Tapping an item opens ResultActivity
 * with the work's question and answer and closes this screen.
 */
package com.my.peiyine.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;
import com.my.peiyine.business.db.WorkDao;
import com.my.peiyine.ui.adapter.AIWorkAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIWorksActivity extends BaseActivity {

    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_work_lv)
    ListView mWorkLv;
    @BindView(R.id.m_empty_iv)
    ImageView mEmptyIv;

    /**
     * Holds the rows the adapter currently shows, so click positions index into it. It is replaced
     * after each deletion.
     */
    List<WriteInfo> works = new ArrayList<>();
    String type;
    AIWorkAdapter adapter;
    boolean editMode;
    /**
     * After the first delete this refers to the adapter's own checkedMap object, keyed by list
     * position.
     */
    HashMap<Integer, Boolean> selectedMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_work);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        applyImmersiveTop(mRootLl);
        // Type must be supplied by the caller, since a missing extra makes the equals call fail.
        type = getIntent().getStringExtra("type");
        if (type.equals("1"))
            mTitleTv.setText("历史记录");
        else
            mTitleTv.setText("保存记录");
        mRightTv.setText("管理");

        works = WorkDao.getInstance().queryByType(type);
        adapter = new AIWorkAdapter(this);
        adapter.setMode(1);
        adapter.setData(works);
        mWorkLv.setAdapter(adapter);
        // The empty image replaces the list whenever the adapter has no rows.
        mWorkLv.setEmptyView(mEmptyIv);
    }

    /**
     * Launch failures are printed and swallowed, so the caller gets no signal that the screen did
     * not open.
     */
    public static void start(Activity act, String type) {
        try {
            Intent intent = new Intent(act, AIWorksActivity.class);
            intent.putExtra("type", type);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_right_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_right_tv:
                // Leaving edit mode deletes the checked works and reloads the list.
                if (editMode) {
                    editMode = false;
                    mRightTv.setText("管理");
                    // Deletion reads positions from the adapter's checked map and resolves them
                    // against works before it is reloaded. This keeps the keys and list indices in
                    // agreement. Only entries marked true are deleted.
                    selectedMap = adapter.checkedMap;
                    for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
                        if (entry.getValue()) {
                            WorkDao.getInstance().delete(works.get(entry.getKey()));
                        }
                    }
                    works = WorkDao.getInstance().queryByType(type);
                    // Clearing the shared map also resets the adapter's selections, so the next
                    // edit session starts with nothing checked.
                    selectedMap.clear();
                    adapter.setData(works);
                    adapter.setMode(1);
                    adapter.notifyDataSetChanged();
                } else {
                    editMode = true;
                    mRightTv.setText("删除");
                    adapter.setMode(2);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @OnItemClick(R.id.m_work_lv)
    public void OnItemClick(int position) {
        Intent intent = new Intent(this, ResultActivity.class);
        if (type.equals("1"))
            intent.putExtra("type", "createRecord");
        else
            intent.putExtra("type", "wycRecord");
        intent.putExtra("txt", works.get(position).question);
        intent.putExtra("result", works.get(position).answer);
        startActivity(intent);
        finish();
    }

}
