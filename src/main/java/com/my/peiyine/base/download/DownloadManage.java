/*
 * Keeps one list of background-music and sound-effect download tasks for the whole process, saves
 * it as JSON in the private config folder, downloads over HTTP on a pool of three threads, and
 * reports to listeners on the main thread. getInstance builds the single instance, and building it
 * loads the saved list. addTask, start and resume hand tasks to download, which marks them Waiting
 * and queues runDownload. runDownload writes into a ".part" file and renames it over the target,
 * then ends in Finished through save or in Error through fail. Changes to the task and listener
 * lists happen under the instance lock.
 */
package com.my.peiyine.base.download;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.bl.bizinterface.model.BgMusicItem;
import com.my.peiyine.bl.bizinterface.model.SoundEffectBean;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 背景音乐和音效的下载管理：任务列表（存在私有配置目录里，重启后还在）、
 * 在后台线程里用 HTTP 下载、在主线程里通知监听者。
 */
public class DownloadManage {

    /**
     * 下载事件。两套方法名都可实现：onDownloadXxx 的默认实现转给对应的短名字。
     */
    public interface DownloadListener {
        /**
         * Each long-named default forwards to its short-named partner, so a listener that
         * overrides only the short names still gets every event; overriding a long name means its
         * short partner is no longer called.
         */
        default void onDownloadStart(DownloadTask task) {
            onStart(task);
        }

        default void onDownloadSuccess(DownloadTask task) {
            onFinished(task);
        }

        default void onDownloadProgress(DownloadTask task, float percent) {
            onProgress(task, percent);
        }

        default void onDownloadFailed(DownloadTask task, int errorCode, String errorMsg, String extMsg) {
            onError(task, errorCode, errorMsg, extMsg);
        }

        default void onDownloadPaused(DownloadTask task) {
            onPause(task);
        }

        /**
         * Cancel and reset both end in onCancel, which takes no task, so a listener that uses only
         * short names gets the same call for both.
         */
        default void onDownloadCancelled(DownloadTask task) {
            onCancel();
        }

        default void onDownloadReset() {
            onCancel();
        }

        /**
         * The short-named methods do nothing by default, so a listener overrides only the events
         * it needs.
         */
        default void onStart(DownloadTask task) {
        }

        default void onProgress(DownloadTask task, float percent) {
        }

        default void onPause(DownloadTask task) {
        }

        default void onFinished(DownloadTask task) {
        }

        default void onError(DownloadTask task, int errorCode, String errorMsg, String extMsg) {
        }

        default void onCancel() {
        }
    }

    /**
     * Created lazily under the class lock in getInstance and never cleared.
     */
    private static DownloadManage instance;

    /**
     * Kept in insertion order and written whole to the tasks file by save; reads hand out copies.
     */
    private final ArrayList<DownloadTask> tasks = new ArrayList<>();
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * At most three downloads run at once; further tasks stay Waiting in the pool queue until a
     * thread is free.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Every listener callback is posted through this handler, so listener code runs on the main
     * thread even though downloads run on pool threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Loading here makes the saved list available from the first getInstance call, on whichever
     * thread makes that call.
     */
    private DownloadManage() {
        load();
    }

    public static synchronized DownloadManage getInstance() {
        if (instance == null) {
            instance = new DownloadManage();
        }
        return instance;
    }

    private static String tasksFilePath() {
        // ends in "data": UserSession takes any other file of this folder for its lost session file
        return StoragePaths.filesConfDirPath() + "download_tasks.data";
    }

    private void load() {
        File file = new File(tasksFilePath());
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into one array sized by its length; if the stream ends early,
            // only the bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            // The TypeToken keeps the generic element type, so Gson builds DownloadTask objects
            // rather than maps.
            List<DownloadTask> saved = gson.fromJson(new String(bytes, 0, read, "UTF-8"),
                    new TypeToken<ArrayList<DownloadTask>>() {
                    }.getType());
            // Gson returns null for empty input, hence this check; a malformed file is only
            // logged, and the manager starts with no tasks.
            if (saved != null) {
                for (DownloadTask task : saved) {
                    // a download cut off by the last exit starts over when resumed
                    if (task.status == DownloadTask.Status.Downloading || task.status == DownloadTask.Status.Waiting) {
                        task.status = DownloadTask.Status.Paused;
                    }
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the whole file from the current list each time; holding the lock keeps the list
     * from changing while Gson walks it.
     */
    private synchronized void save() {
        try {
            File file = new File(tasksFilePath());
            // mkdirs creates the config folder on first save and does nothing when it already
            // exists.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(gson.toJson(tasks).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy so callers can loop while downloads or addTask change the list; the task
     * objects are shared, so their status keeps changing.
     */
    public synchronized ArrayList<DownloadTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized ArrayList<DownloadTask> getFinishedTasks() {
        ArrayList<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.status == DownloadTask.Status.Finished) list.add(task);
        }
        return list;
    }

    /**
     * Waiting and Downloading both count as in progress; Paused, Error and Finished do not.
     */
    public synchronized ArrayList<DownloadTask> getDownloadingTasks() {
        ArrayList<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (task.status == DownloadTask.Status.Waiting || task.status == DownloadTask.Status.Downloading) list.add(task);
        }
        return list;
    }

    /**
     * id 相同的任务，没有时为 null
     */
    public synchronized DownloadTask getTask(String key) {
        // Returns the first task whose id equals key; a task whose id is null never matches.
        if (key == null) return null;
        for (DownloadTask task : tasks) {
            if (key.equals(task.id)) return task;
        }
        return null;
    }

    public DownloadTask findTask(BgMusicItem item) {
        return getTask(item.getId());
    }

    public DownloadTask findTask(SoundEffectBean bean) {
        // The numeric id is turned into a string so it compares with the String ids of tasks, e.g.
        // id 12 looks up "12".
        return getTask(bean.getId() + "");
    }

    public synchronized void addListener(DownloadListener listener) {
        // Null and repeated listeners are ignored, so one listener is not called twice for one
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 只留这一个监听者；null 去掉全部
     */
    public synchronized void setDownloadListener(DownloadListener listener) {
        listeners.clear();
        addListener(listener);
    }

    /**
     * 加入任务并开始。没有下载地址的任务（本地导入、内置资源）文件已经在 localPath，直接算完成。
     */
    public void addTask(DownloadTask task) {
        // A different object with the same id is replaced by this one, so a fresh task for a known
        // item takes the place of the old record instead of duplicating it; passing the same
        // object again leaves it where it is.
        synchronized (this) {
            DownloadTask old = getTask(task.id);
            if (old != null && old != task) {
                tasks.remove(old);
            }
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
        }
        // With no url the status comes only from the file: a localPath that exists gives Finished,
        // a missing or null path gives Error. No listener is notified in this branch.
        if (task.url == null || task.url.isEmpty()) {
            task.status = new File(task.localPath == null ? "" : task.localPath).exists()
                    ? DownloadTask.Status.Finished : DownloadTask.Status.Error;
            save();
            return;
        }
        download(task);
    }

    /**
     * 开始所有还没开始的任务
     */
    public void start() {
        // Loops over a copy, so tasks added meanwhile are not started in this pass; only Paused
        // tasks with a url are started, which includes those that load turned into Paused. Error
        // tasks wait for resume.
        for (DownloadTask task : getTasks()) {
            if (task.status == DownloadTask.Status.Paused && task.url != null && !task.url.isEmpty()) {
                download(task);
            }
        }
        // Saving here stores the Waiting status that download has just set.
        save();
    }

    /**
     * 重新下载没完成的任务；已完成的不动
     */
    public void resume(DownloadTask task) {
        // Finished and in-progress tasks are skipped so a second tap cannot queue the same task
        // twice; Paused and Error tasks go through addTask, which adds them back to the list if
        // needed and downloads from byte zero.
        if (task.status == DownloadTask.Status.Finished || task.status == DownloadTask.Status.Downloading
                || task.status == DownloadTask.Status.Waiting) {
            return;
        }
        addTask(task);
    }

    /**
     * 删掉一首本地导入音乐的任务记录（文件不删）
     */
    public void deleteLocal(DownloadTask task) {
        synchronized (this) {
            // Removal goes by id, so another object carrying the same id also removes the stored
            // task.
            tasks.remove(getTask(task.id));
        }
        save();
    }

    /**
     * 清空任务列表（文件不删）
     */
    public void clearAll() {
        synchronized (this) {
            tasks.clear();
        }
        save();
        notifyListeners(new Event() {
            public void send(DownloadListener l) {
                l.onDownloadReset();
            }
        });
    }

    private void download(final DownloadTask task) {
        // Waiting is set before queuing so getDownloadingTasks, start and resume treat the task as
        // in progress straight away.
        task.status = DownloadTask.Status.Waiting;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(task);
            }
        });
    }

    private void runDownload(final DownloadTask task) {
        // downloadedLength starts at 0 because each run downloads from the first byte; no earlier
        // partial file is reused.
        task.status = DownloadTask.Status.Downloading;
        task.downloadedLength = 0;
        notifyListeners(new Event() {
            public void send(DownloadListener l) {
                l.onDownloadStart(task);
            }
        });
        HttpURLConnection connection = null;
        File target = new File(task.localPath);
        // The body goes to a sibling file, e.g. "a/b.mp3" is written as "a/b.mp3.part", so an
        // existing target is untouched until the whole body has arrived.
        File part = new File(task.localPath + ".part");
        try {
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            // 15 s to connect and 30 s between reads; a timeout throws and is reported by the
            // catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            final int code = connection.getResponseCode();
            // Any status other than 200 fails the task with that code, e.g. 404 is reported as
            // errorCode 404 with the message "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                fail(task, code, "HTTP " + code, "");
                return;
            }
            // Is -1 when the server sends no length; progress events are then skipped and the
            // length is set from the bytes read after the loop.
            task.totalLength = connection.getContentLengthLong();
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    task.downloadedLength += n;
                    if (task.totalLength > 0) {
                        // percent is a 0..1 fraction, and an event goes out only when its
                        // whole-percent value changes. With 1,000,000 bytes the first 8,192 give
                        // 0, which differs from the starting -1 and is sent; 16,384 give 1 and are
                        // sent; repeats in between are skipped.
                        final float percent = (float) task.downloadedLength / task.totalLength;
                        if ((int) (percent * 100) != lastPercent) {
                            lastPercent = (int) (percent * 100);
                            notifyListeners(new Event() {
                                public void send(DownloadListener l) {
                                    l.onDownloadProgress(task, percent);
                                }
                            });
                        }
                    }
                }
            }
            if (task.totalLength <= 0) task.totalLength = task.downloadedLength;
            // The old target is deleted first because File.renameTo need not replace an existing
            // file on every platform.
            if (target.exists()) target.delete();
            if (!part.renameTo(target)) {
                // -1 marks failures that have no HTTP code; the target path is passed as extMsg.
                fail(task, -1, "rename failed", target.getPath());
                return;
            }
            // Finished is saved before listeners hear of success, so the file and the list agree
            // when they react.
            task.status = DownloadTask.Status.Finished;
            save();
            notifyListeners(new Event() {
                public void send(DownloadListener l) {
                    l.onDownloadSuccess(task);
                }
            });
        } catch (Exception e) {
            // A bad URL, timeout or I/O error deletes the partial file and reports -1 with the
            // exception message; String.valueOf turns a null message into "null".
            part.delete();
            fail(task, -1, String.valueOf(e.getMessage()), "");
        } finally {
            // Runs on every exit, including the early returns after fail.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Error is saved before the event, so the failure survives a restart; start does not retry
     * Error tasks, only resume does.
     */
    private void fail(final DownloadTask task, final int code, final String message, final String body) {
        task.status = DownloadTask.Status.Error;
        save();
        notifyListeners(new Event() {
            public void send(DownloadListener l) {
                l.onDownloadFailed(task, code, message, body);
            }
        });
    }

    private interface Event {
        void send(DownloadListener l);
    }

    /**
     * The list is copied under the lock and the copy is used on the main thread, so listeners
     * added or removed after the event was raised do not change who receives it.
     */
    private void notifyListeners(final Event event) {
        final List<DownloadListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : copy) {
                    event.send(l);
                }
            }
        });
    }
}
