package com.my.peiyine.bl.rxbus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 前台录音服务：在 RxBus "record" 标签上收 RecordStateEvent，开始/继续时把麦克风的 16kHz 16 位单声道
 * 采样写到临时目录的 &lt;segment&gt;.pcm（前 44 字节是 WAV 头），停止时补全文件头；录音中把每块采样
 * 作为 RecordDataEvent 发出，供界面画波形。
 */
public class RecordService extends Service {

    public static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;
    private static final String CHANNEL_ID = "record";
    private static final int NOTIFICATION_ID = 1001;

    private volatile boolean recording;
    private Thread recordThread;

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, buildNotification());
        RxBus.get().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        stopRecording();
        stopForeground(true);
    }

    @Subscribe(tags = {@Tag("record")}, thread = EventThread.MAIN_THREAD)
    public void onRecordState(RecordStateEvent event) {
        switch (event.getState()) {
            case RecordStateEvent.STATE_START:
            case RecordStateEvent.STATE_RESUME:
                startRecording(StoragePaths.rootTmpDirPath() + event.getSegment() + ".pcm");
                break;
            case RecordStateEvent.STATE_STOP:
                stopRecording();
                break;
            default:
                break;
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.icon_launch)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在录音")
                .build();
    }

    private synchronized void startRecording(final String path) {
        stopRecording();
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path);
            }
        }, "RecordService");
        recordThread.start();
    }

    private synchronized void stopRecording() {
        recording = false;
        if (recordThread != null) {
            try {
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private void record(String path) {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minSize, SAMPLE_RATE / 5 * 2);
        AudioRecord recorder = null;
        RandomAccessFile out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            short[] samples = new short[bufferSize / 2];
            byte[] bytes = new byte[samples.length * 2];
            while (recording) {
                int read = recorder.read(samples, 0, samples.length);
                if (read <= 0) {
                    continue;
                }
                for (int i = 0; i < read; i++) {
                    bytes[i * 2] = (byte) (samples[i] & 0xff);
                    bytes[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xff);
                }
                out.write(bytes, 0, read * 2);
                short[] copy = new short[read];
                System.arraycopy(samples, 0, copy, 0, read);
                RxBus.get().post("record", new RecordDataEvent(copy, read));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                }
                recorder.release();
            }
            if (out != null) {
                try {
                    writeWavHeader(out, out.length() - HEADER_SIZE);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        byte[] header = new byte[HEADER_SIZE];
        putString(header, 0, "RIFF");
        putInt(header, 4, (int) (dataLength + 36));
        putString(header, 8, "WAVE");
        putString(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, 1);
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, byteRate);
        putShort(header, 32, 2);
        putShort(header, 34, 16);
        putString(header, 36, "data");
        putInt(header, 40, (int) dataLength);
        out.seek(0);
        out.write(header);
    }

    private static void putString(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
