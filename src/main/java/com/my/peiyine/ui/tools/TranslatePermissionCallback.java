package com.my.peiyine.ui.tools;

import com.hjq.permissions.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e;
import com.hjq.permissions.u7105u8a16u9185u5d7fu7be7u501cu79ae;

import java.util.List;

public final class TranslatePermissionCallback implements u7105u8a16u9185u5d7fu7be7u501cu79ae {
  public final TranslateActivity activity;

  public TranslatePermissionCallback(TranslateActivity activity) {
    this.activity = activity;
  }

  /**
   * Denials are handed to the static helper, not to the activity.
   */
  @Override
  public void 婡锉窦(List denied, boolean never) {
    u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e.鼾觛项塘灅荩钭蘸烞愯堣(this, denied, never);
  }

  /**
   * Grants reach the activity's reload unchanged.
   */
  @Override
  public final void 鼾觛项塘灅荩钭蘸烞愯堣(List granted, boolean all) {
    activity.reload(granted, all);
  }
}
