/*
 * Binds AnchorActivity's views from a root view and routes their events back to it, following
 * ButterKnife's Unbinder contract. Item clicks on the label grid reach OnLabelItemClick with only
 * the position, dropping the row view and row id. The back and detail views both reach the single
 * onClick(View), which must tell them apart by the view it receives. Views that carry listeners
 * are also held here so unbind can detach them; unbind works once, and a second call throws.
 */
package com.my.peiyine.ui.tts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class AnchorActivity_ViewBinding implements Unbinder {
  private AnchorActivity target;

  /**
   * Kept only so unbind can remove the listeners; the back and detail views have no field on the
   * activity.
   */
  private View labelGvView;

  private View backIvView;

  private View detailView;

  public AnchorActivity_ViewBinding(AnchorActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, with the quoted field name
    // in the message.
    target.titleLayout = Utils.findRequiredViewAsType(source,R.id.title_layout, "field 'titleLayout'", LinearLayout.class);

    View view;
    view=Utils.findRequiredView(source,R.id.m_label_gv, "field 'mLabelGv' and method 'OnLabelItemClick'");
    target.mLabelGv = Utils.castView(view,R.id.m_label_gv, "field 'mLabelGv'", GridView.class);
    labelGvView=view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnLabelItemClick(p2);
      }
    });

    target.mAnchorLv = Utils.findRequiredViewAsType(source,R.id.list, "field 'mAnchorLv'", ListView.class);
    target.mTexttomp3Ll = Utils.findRequiredViewAsType(source,R.id.m_texttomp3_ll, "field 'mTexttomp3Ll'", LinearLayout.class);
    target.mInputEt = Utils.findRequiredViewAsType(source,R.id.input_et, "field 'mInputEt'", EditText.class);

    view=Utils.findRequiredView(source,R.id.m_back_iv, "method 'onClick'");
    backIvView=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view=Utils.findRequiredView(source,R.id.detail, "method 'onClick'");
    detailView=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

  }

  @Override
  public void unbind() {
    AnchorActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLayout = null;
    target.mLabelGv = null;
    target.mAnchorLv = null;
    target.mTexttomp3Ll = null;
    target.mInputEt = null;

    ((AdapterView<?>) labelGvView).setOnItemClickListener(null);
    labelGvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}
