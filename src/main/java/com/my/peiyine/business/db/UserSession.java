/*
 * Keeps the signed-in user's profile in one shared object and stores it as a JSON record encoded
 * with ByteCodec under a fixed key. getInstance builds the object once. Its constructor finds the
 * record at the per-device path, or moves one there from an older files-directory path, from a
 * scan of the config folder, or from an external backup when the manage-storage permission is
 * granted; loadFromFile then fills the fields. Callers change the public fields and call save,
 * which writes the main file and refreshes the backup. clear and isLoggedIn can drop the shared
 * instance, so the next getInstance reloads from disk.
 */
package com.my.peiyine.business.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.my.peiyine.MyApplication;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.permission.PermissionHelper;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.crypto.codec.ByteCodec;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class UserSession {

    private volatile static UserSession instance;

    /**
     * Static, so every instance shares it, and it keeps its value after the singleton is dropped
     * until clear or a load replaces it.
     */
    public static String sid = "";

    public String name = ""; //姓名
    /**
     * Used when the stored record has no sex key; clear resets the field to the same value.
     */
    public int sex = 2;

    public String qq = "";

    //手机号
    public String telephone = "";

    public String weixin = "";

    //邮件
    public String email = "";

    //头像
    public String photo = "";
    //网币
    public int netCoins = 0;
    //认证类型
    public String authType = "";

    public String authName = "";

    public String authPassword = "";
    //所在省
    public String province = "";

    public String city = "";
    public String area = "";

    /**
     * Stored under the JSON key serverupdateindexinclient rather than the field name.
     */
    public String serverUpdateIndex = "0";

    /**
     * Stored under the key userid; both isLoggedIn and isNewUserId read it.
     */
    public String userId = "";

    public String deviceId = "";

    public String authUnionid = "";

    public boolean loaded = false;

    /**
     * Download task ids, stored as one pipe-joined string under the key musicids.
     */
    public ArrayList<String> taskIds = new ArrayList<>();

    private UserSession() {

        // Each recovery step below returns right after it loads, so later sources are tried only
        // when earlier ones are missing or their copy throws.
        File file = new File(getFilePath());

        if(file.exists()){
            loadFromFile(file);
        }else{

            // Older location directly under the files directory. The record is copied to the
            // config path and the old file removed before loading; if the copy throws, control
            // falls through to the folder scan.
            String path = StoragePaths.filesDirPath() + getUserKey();
            if(FileUtil.exists(path)){
                try {
                    FileUtil.copyFile(new File(path),file);
                    FileUtil.deleteFile(path);
                    loadFromFile(file);
                    return;
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            // Takes over the first other file in the config folder that passes the filters in
            // recoverFromFolder.
            if(recoverFromFolder(file,StoragePaths.filesConfDirPath())){loadFromFile(file);return;}

            file = new File(getBackupPath());
            // The backup sits in external storage, so it is read only with the
            // manage-external-storage permission. If copying the backup throws, the constructor
            // still returns, and the fields keep their defaults.
            if(XXPermissions.isGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
                if(file.exists()){
                    try {
                        FileUtil.copyFile(file,new File(getFilePath()));
                        file.delete();
                        loadFromFile(new File(getFilePath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if(recoverFromFolder(new File(getFilePath()),StoragePaths.confDirPath())){loadFromFile(new File(getFilePath()));return;}
            }
        }
    }

    /**
     * Each key overwrites its field only when present, so a record without newer keys keeps those
     * fields at their defaults.
     */
    private void loadFromFile(File file) {

        if(file.exists()){
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);

                // available() is taken as the whole file length, and the file is read in one call.
                byte[] datas =  new byte[in.available()];
                in.read(datas);

                JSONObject jo =  JSON.parseObject(new String(ByteCodec.decode(datas, "YOUR_KEY".getBytes())));
                // A null parse result resets every field through clear, which also saves the
                // emptied record.
                if (jo == null) {
                    this.clear();
                    return;
                }

                if(jo.containsKey("name")){
                    name = jo.getString("name");
                }

                if(jo.containsKey("sex")){
                    sex = jo.getIntValue("sex");
                }

                if(jo.containsKey("qq")){
                    qq = jo.getString("qq");
                }

                if(jo.containsKey("telephone")){
                    telephone = jo.getString("telephone");
                }

                if(jo.containsKey("weixin")){
                    weixin = jo.getString("weixin");
                }

                if(jo.containsKey("email")){
                    email = jo.getString("email");
                }

                if(jo.containsKey("photo")){
                    photo = jo.getString("photo");
                }

                if(jo.containsKey("netCoins")){
                    netCoins = jo.getIntValue("netCoins");
                }

                if(jo.containsKey("authType")){
                    authType = jo.getString("authType");
                }

                if(jo.containsKey("authName")){
                    authName = jo.getString("authName");
                }

                if(jo.containsKey("authPassword")){
                    authPassword = jo.getString("authPassword");
                }

                if(jo.containsKey("province")){
                    province = jo.getString("province");
                }

                if(jo.containsKey("city")){
                    city = jo.getString("city");
                }
                if(jo.containsKey("area")){
                    area = jo.getString("area");
                }
                if(jo.containsKey("serverupdateindexinclient")){
                    serverUpdateIndex = jo.getString("serverupdateindexinclient");
                }

                if(jo.containsKey("userid")){
                    userId = jo.getString("userid");
                }

                if(jo.containsKey("deviceId")){
                    deviceId = jo.getString("deviceId");
                }

                if(jo.containsKey("sid")){
                    sid = jo.getString("sid");
                }

                if(jo.containsKey("authUnionid")){
                    authUnionid = jo.getString("authUnionid");
                }

                if(jo.containsKey("musicids")){
                    setTaskIds(jo.getString("musicids"));
                }

                if(jo.containsKey("newcomerCoupon")){
                    newcomerCoupon = jo.getBoolean("newcomerCoupon");
                }

                in.close();
            } catch (Exception e) {
                // Any failure while reading, decoding or parsing closes the stream and deletes the
                // file; fields already assigned before the failure keep their new values.
                if(in != null){
                    try {
                        in.close();
                        file.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                e.printStackTrace();
            }


            // When the record held no task ids, the list is filled from the download manager's
            // current tasks, so hasTaskId returns true for them.
            if(taskIds.size() == 0){
                ArrayList<DownloadTask> downloadTasks = DownloadManage.getInstance().getTasks();
                for(int i=0;i<downloadTasks.size();i++){
                    DownloadTask downloadTask = downloadTasks.get(i);
                    taskIds.add(downloadTask.id);
                }

            }

        }
    }

    /**
     * Main record path: the config files folder plus the per-device key.
     */
    private static String getFilePath() {
        return StoragePaths.filesConfDirPath() + getUserKey();
    }

    // 在目录中找到大于120字节的文件，移动到指定位置
    private boolean recoverFromFolder(File file, String folder) {
        String name;
        List<File> files;
        try {
            // Takes the first file whose path does not end in data and whose name does not start
            // with .act, skipping any of 120 bytes or less; for example, a 90-byte file is passed
            // over and a 500-byte file is used. The file is copied over the target and the source
            // deleted.
            files = FileUtil.listFiles(folder);
            for (int i = 0; i < files.size(); i++) {
                // Backslashes are stripped from the path, and the stripped path is used both for
                // the size check and to open the source.
                name = files.get(i).getPath().replace("\\", "");
                DebugLogger.log("dddd path = " + name);
                if (!name.endsWith("data")) {
                    if (!files.get(i).getName().startsWith(".act")) {
                        if (FileUtil.getFileSize(MyApplication.getInstance(),name) <= 120) {
                            continue;
                        }
                        File old = new File(name);
                        FileUtil.copyFile(old, file);
                        old.delete();
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False when no file qualifies or a copy throws.
        return false;
    }

    /**
     * Per-device file name used by every path in this class; if CommonUtils.getDeviceId throws,
     * the id stays empty.
     */
    public static String getUserKey(){
        String deviceId="";
        try {
            deviceId = CommonUtils.getDeviceId(MyApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty("") && StringUtil.isEmpty(deviceId)) {
            return "default";
        } else {
            // With a device id, the key is MD5FileNameGenerator's name for the id followed by
            // userinfo, so the same device always maps to the same file.
            MD5FileNameGenerator g = new MD5FileNameGenerator();
            return g.generate("" + deviceId + "userinfo");
        }

    }

    /**
     * Backup copy in the external conf folder, under the same key.
     */
    private static String getBackupPath() {
        return StoragePaths.confDirPath() + getUserKey();
    }

    /**
     * IO errors are printed and swallowed, so save gives the caller no sign of failure.
     */
    private void saveToFile(String stringData) {
        File file;
        FileOutputStream out = null;
        try {
            file = new File(getFilePath());
            // Creates the config folder on the first save.
            file.getParentFile().mkdirs();
            DebugLogger.log(getFilePath());
            DebugLogger.log(file.exists());
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            byte[] datas = ByteCodec.encode(stringData.getBytes(), "YOUR_KEY".getBytes());
            out.write(datas);
            out.close();

            // The backup is refreshed only while the permission is held, so without it the backup
            // keeps whatever was last copied.
            if(PermissionHelper.isGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
                FileUtil.copyFile(file,new File(getBackupPath()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method lock and the inner block both guard construction, so the constructor's file
     * recovery runs once until the instance is dropped.
     */
    public static synchronized UserSession getInstance() {

        if(instance == null){
            synchronized (UserSession.class) {
                if(instance == null){
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private boolean newcomerCoupon = false;
    public boolean isNewcomerCoupon() { return newcomerCoupon; }

    /**
     * Joins the ids with | in list order: [a, b, c] gives a|b|c, and an empty list gives an empty
     * string. setTaskIds splits on the same character, so an id containing it would come back as
     * two.
     */
    public String getTaskIdsString() {

        String ids = "";
        for (int i = 0; i < taskIds.size(); i++) {
            String item = taskIds.get(i);
            if (ids.length() != 0) {
                ids += "|";
            }
            ids += item;
        }

        return ids;
    }

    /**
     * Writes every field under the keys loadFromFile reads; renaming a key here without changing
     * the matching read loses that field on the next load.
     */
    public void save() {
        JSONObject jo = new JSONObject();

        jo.put("name",name);
        jo.put("sex",sex);

        jo.put("qq",qq);
        jo.put("telephone",telephone);
        jo.put("weixin",weixin);

        jo.put("email",email);
        jo.put("photo",photo);
        jo.put("netCoins",netCoins);

        jo.put("authType",authType);
        jo.put("authName",authName);
        jo.put("authPassword",authPassword);
        jo.put("authUnionid",authUnionid);

        jo.put("province",province);
        jo.put("city",city);
        jo.put("area",area);

        jo.put("serverupdateindexinclient",serverUpdateIndex);

        jo.put("userid",userId);
        jo.put("sid",sid);
        jo.put("musicids", getTaskIdsString());
        jo.put("newcomerCoupon", isNewcomerCoupon());
        jo.put("deviceId",deviceId);

        saveToFile(jo.toString());
    }

    public boolean hasTaskId(String taskId) {

        for (int i = 0; i < taskIds.size(); i++) {
            if (taskIds.get(i).equals(taskId)) {
                return true;
            }
        }

        return false;

    }

    /**
     * An empty string leaves the current list as it is; otherwise the list is replaced, duplicates
     * kept. String.split drops trailing empty pieces, so a|b| gives [a, b].
     */
    public void setTaskIds(String taskIdsString) {

        if (taskIdsString.length() == 0) {
            return;
        }

        String[] taskIdsArray = taskIdsString.split("\\|");

        taskIds = new ArrayList<>();

        for (int i = 0; i < taskIdsArray.length; i++) {

            String item = taskIdsArray[i];

            taskIds.add(item);

        }

    }

    /**
     * The shared instance is dropped first, so the next getInstance rebuilds it from the emptied
     * record that save writes at the end.
     */
    public void clear() {
        instance = null;

        name = "";
        email = "";
        sex = 2;
        qq = "";
        telephone = "";
        weixin = "";
        photo = "";
        netCoins = 0;

        authType = "";
        authName = "";
        authPassword = "";
        authUnionid = "";
        newcomerCoupon = false;

        province = "";
        city = "";
        area = "";

        serverUpdateIndex = "";

        authPassword = "";

        userId = "";
        deviceId = "";
        sid = "";

        taskIds = new ArrayList<>();

        serverUpdateIndex = "";

        // VIP state lives in SettingsStore rather than in this record, so it is reset separately.
        SettingsStore.getInstance().setVipEndTime("");
        SettingsStore.getInstance().setVipStatus("-1");
        SettingsStore.getInstance().setSVipEndTime("");
        SettingsStore.getInstance().setSVipStatus("-1");
        SettingsStore.getInstance().setUpSVipMonth("0");

        save();
    }

    /**
     * Tries name, then authName, then email, and returns an empty string when all three are empty.
     */
    public String getDisplayName() {

        String value = "";

        if (StringUtil.isNotEmpty(name)) return name;

        if (StringUtil.isNotEmpty(authName)) return authName;

        if (StringUtil.isNotEmpty(email)) return email;

        return value;

    }

    /**
     * Saves at once, unlike the public fields, which need an explicit save.
     */
    public void setNewcomerCoupon(boolean paramsBoolean) {
        newcomerCoupon = paramsBoolean;
        save();
    }

    /**
     * True for ids above 8500000 and for ids that are empty or not integers: 8500000 gives false,
     * 8500001 gives true, abc gives true.
     */
    public boolean isNewUserId() {
        boolean value = true;
        try {
            if (Integer.parseInt(userId) <= 8500000) {
                value = false;
            }
        } catch (Exception ignored) {
        }

        return value;
    }

    public boolean isLoggedIn() {

        boolean value = false;

        // A missing sid or userId also drops the shared instance, so the next getInstance rebuilds
        // the session from disk.
        if (!StringUtil.isNotEmpty(sid) || !StringUtil.isNotEmpty(userId)) {

            UserSession.instance = null;
            return false;

        }

        if (sid.length() > 0 && userId.length() > 0)
        {
            value = true;
        }

        return value;

    }

    public void addTaskId(String taskId) {

        int i = 0;
        // The loop index reaches the list size only when no entry matched, so an id already
        // present is not added twice; the change stays in memory until save is called.
        for (i = 0; i < taskIds.size(); i++) {
            String aTaskId = taskIds.get(i);
            if (aTaskId.equals(taskId)) {
                break;
            }
        }

        if (i == taskIds.size()) {

            taskIds.add(taskId);

        }

    }

}
