/*
 * Wraps album operations (create, list types, detail, delete, update, add or remove a work, list
 * albums) as calls to ApiClient.request, each identified by a numeric request code string and a
 * JSON body built from a HashMap with JsonUtils. Every method passes an anonymous StatusCallback
 * that reads the response's "code" field and turns it into exactly one onSuccess or onFailed call
 * on the caller's callback. The Context set in the constructor is shared by all calls, both for
 * issuing requests and for loading the network_error string. The public list methods differ only
 * in request code and share one private helper.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * album service
 *
 */
public class AlbumService extends BaseApi {
  /**
   * Every request and every failure path reads this context, both to pass to ApiClient.request and
   * to load R.string.network_error, so a null context makes each call fail with a
   * NullPointerException.
   */
  public AlbumService(Context context) {

    this.context = context;
  }

  /**
   * 创建专辑
   *
   * @param title        专辑名称
   * @param descinfo     专辑描述
   * @param iconurl      专辑图片
   * @param type         专辑类型
   * @param typename     专辑类型名称
   * @param statusCallback callback
   */
  public void createAlbum(String title, String descinfo, String iconurl, String type, String typename, final StatusCallback statusCallback) {
    // Sends the five album fields under request code 3001; a null argument is put into the map as
    // it is, and how JsonUtils serializes it decides what the server sees.
    try {
      HashMap map = new HashMap<>();
      map.put("title", title);
      map.put("descinfo", descinfo);
      map.put("iconurl", iconurl);
      map.put("type", type);
      map.put("typename", typename);
      // The wrapper callback translates the server envelope, so the caller never has to inspect
      // "code" itself.
      ApiClient.request(context, "3001", JsonUtils.toJson(map), new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          // The transport's own message is dropped and replaced by the localized network_error
          // text, so callers cannot tell one transport failure from another.
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when "code" is absent, and org.json turns a numeric
            // 200 into the text "200", so both numeric and string codes reach the comparisons
            // below.
            String code = jsonObject.getString("code");

            // Only the exact text "200" counts as success, and the caller receives the whole raw
            // response string, not just its data part, so it must parse the JSON again.
            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              // Response code 100027 is answered with a fixed hint asking the user to check
              // permissions or upgrade, whatever message the server sent.
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              // Any other code forwards the server's "message"; if that key is missing, getString
              // throws and the catch below reports network_error instead.
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            // Malformed JSON, a missing "code" or a missing "message" all end here, so the caller
            // always gets exactly one onFailed.
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          // This failure path passes the wrapper itself and the codes to ReportUtils.notifyFailed
          // and does not call statusCallback, so the caller receives no callback from this method.
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      // Catches exceptions thrown while building the map, serializing it or starting the request,
      // and reports them in the same way as a network failure.
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 专辑类型列表
   *
   * @param statusCallback callback
   */
  public void getAlbumTypes(final StatusCallback statusCallback) {
    try {
      // Album types take no parameters, so the body is an empty string rather than serialized
      // JSON.
      ApiClient.request(context, "1006", "", new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 专辑详情
   *
   * @param id             专辑id
   * @param statusCallback callback
   */
  public void getAlbumDetail(String id, final StatusCallback statusCallback) {
    try {
      HashMap map = new HashMap<>();
      map.put("id", id);
      // Detail takes only the album id, sent under request code 1007.
      ApiClient.request(context, "1007", JsonUtils.toJson(map), new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 删除专辑
   *
   * @param id             专辑id
   * @param statusCallback callback
   */
  public void deleteAlbum(String id, final StatusCallback statusCallback) {
    try {
      HashMap map = new HashMap<>();
      map.put("id", id);
      // Deletion sends only the id, under request code 3003; the reply is passed on raw on
      // success, like every other method here.
      ApiClient.request(context, "3003", JsonUtils.toJson(map), new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 修改专辑
   *
   * @param albumid        专辑id
   * @param title          专辑名称
   * @param descinfo       专辑描述
   * @param iconurl        专辑图片
   * @param type           专辑类型
   * @param typename       专辑类型名称
   * @param statusCallback callback
   */
  public void updateAlbum(String albumid, String title, String descinfo, String iconurl, String type, String typename, final StatusCallback statusCallback) {
    try {
      HashMap map = new HashMap<>();
      // The album id goes out under the key "ablumid", the same key addWorkToAlbum and
      // removeWorkFromAlbum use; the server matches on this exact text, so keep all three
      // identical.
      map.put("ablumid", albumid);
      map.put("title", title);
      map.put("descinfo", descinfo);
      map.put("iconurl", iconurl);
      map.put("type", type);
      map.put("typename", typename);
      // Update resends all five album fields together with the id under request code 3002, so a
      // field passed as null is sent as well rather than left unchanged here.
      ApiClient.request(context, "3002", JsonUtils.toJson(map), new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 给专辑添加录音作品
   *
   * @param albumid        专辑id
   * @param workid         要添加的作品id
   * @param statusCallback callback
   */
  public void addWorkToAlbum(String albumid, String workid, final StatusCallback statusCallback) {
    try {
      HashMap map = new HashMap<>();
      map.put("ablumid", albumid);
      map.put("workid", workid);
      // Adding a work sends the album id and the work id together under request code 3004.
      ApiClient.request(context, "3004", JsonUtils.toJson(map), new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 删除专辑里的录音作品
   *
   * @param albumid        专辑id
   * @param workid         要删除的作品id
   * @param statusCallback callback
   */
  public void removeWorkFromAlbum(String albumid, String workid, final StatusCallback statusCallback) {
    try {
      HashMap map = new HashMap<>();
      map.put("ablumid", albumid);
      map.put("workid", workid);
      // Removal uses the same two-key body as addWorkToAlbum but request code 3005.
      ApiClient.request(context, "3005", JsonUtils.toJson(map), new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

  /**
   * 录音作品专辑列表
   *
   * @param statusCallback callback
   */
  public void getAlbumList(final StatusCallback statusCallback) {
    // Delegates to the shared helper with request code 3006 and an empty body.
    getAlbumList("3006", statusCallback);
  }

  /**
   * 当前用户的作品专辑（请求 3008，本项目所定；3006 只答专辑分类）
   *
   * @param statusCallback callback
   */
  public void getUserAlbumList(final StatusCallback statusCallback) {
    // Same helper as getAlbumList, with request code 3008 in place of 3006.
    getAlbumList("3008", statusCallback);
  }

  /**
   * The code parameter picks the request code sent to ApiClient; response handling is identical
   * for both callers.
   */
  private void getAlbumList(String code, final StatusCallback statusCallback) {
    try {
      // The body is an empty string, so neither list request carries any filter or paging
      // parameters.
      ApiClient.request(context, code, "", new StatusCallback() {
        @Override
        public void onFailed(String responseMesssage) {
          statusCallback.onFailed(context.getString(R.string.network_error));
        }

        @Override
        public void onSuccess(String data) {
          try {
            JSONObject jsonObject = new JSONObject(data);
            // This local code shadows the method's code parameter, so from here on it holds the
            // response's "code" field, not the request code that was sent.
            String code = jsonObject.getString("code");

            if (code.equals("200")) {
              statusCallback.onSuccess(data);
            } else if (code.equals("100027")) {
              statusCallback.onFailed("请检查权限或升级版本");
            } else {
              statusCallback.onFailed(jsonObject.getString("message"));
            }
          } catch (JSONException e) {
            statusCallback.onFailed(context.getString(R.string.network_error));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String errCode, String errMsg) {
          ReportUtils.notifyFailed(this, errCode, errMsg);
        }
      });
    } catch (Exception e) {
      // As in the other methods, a synchronous exception from ApiClient.request becomes onFailed
      // with the network_error text.
      statusCallback.onFailed(context.getString(R.string.network_error));
    }
  }

}
