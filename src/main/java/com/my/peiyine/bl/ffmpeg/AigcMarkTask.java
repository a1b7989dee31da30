/*
 * Writes an AIGC tag into a media file's metadata with an ffmpeg command that copies every stream
 * unchanged. The constructor does all the work. It picks the tag value and sets the inherited
 * command and progressListener. With no callback it runs the command at once; with one it starts
 * it through executeAsync from the main looper.
 */
package com.my.peiyine.bl.ffmpeg;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.ffmpeg.FfmpegTaskBase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.peiyine.business.db.UserSession;
import com.my.utils.strings.StringUtil;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

//  添加AIGC标识,写到文件metadata中
public class AigcMarkTask  extends  FfmpegTaskBase {


    public AigcMarkTask(String inputAudioPath, String outputAudioPath , String content, FfmpgeCMD.FfmpegCallback callback) {
        progressListener = callback;
        // 未指定content时写入默认的AIGC标识
        if(StringUtil.isEmpty( content)){
            String producerId = UserSession.getUserKey() ;
            String userId =  UserSession.getInstance()  .userId ;
            // With no user id in the session a fixed value is used instead, so ReserveCode1 is
            // never empty.
            if(StringUtil.isEmpty( userId )){
                userId="b4bb463c7fcc2bdd1583ac86cee8a56cfff130b2";
            }
            String content1 = "{\"Label\":\"1\"," +
                    "\"ContentProducer\":\"0000000000EXAMPLE00000000\"," +
                    "\"ProduceID\":\""+producerId+"\"," +
                    "\"ReserveCode1\":\""+userId+"\"," +
                    "\"ContentPropagator\":\"0000000000EXAMPLE00000000\"," +
                    "\"PropagateID\":\"96eb8e674c93407c858796c6c687984a\"," +
                    "\"ReserveCode2\":\"peiyine\"}";
            // The JSON has no spaces and is wrapped in single quotes so AIGC=value stays one
            // argument. use_metadata_tags lets the MP4 muxer keep a custom key, and -codec copy
            // avoids re-encoding.
            command = " -i \"" + inputAudioPath + "\" " + "-metadata 'AIGC="+content1 +"' -movflags use_metadata_tags -codec copy -y \"" + outputAudioPath + "\"";
        }else
            command = " -i \"" + inputAudioPath + "\" " + "-metadata 'AIGC="+content+"' -movflags use_metadata_tags -codec copy -y \"" + outputAudioPath + "\"";

        // Without a callback, FFmpeg.execute blocks this thread until ffmpeg ends, and the return
        // code is only logged.
        if(callback==null){
            int rc =  FFmpeg.execute(command);
            DebugLogger.log("AddAigcMark  returnCode==" + rc   );

        }else{
            resetStatistics( );
            // Posting an empty message to the main looper delays the start until that looper
            // handles it, so the constructor returns first even when called on the main thread.
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(   new ExecuteCallback() {
                        @Override
                        public void apply(final long executionId, final int returnCode) {
                            if(progressListener!=null)progressListener.onResult(returnCode, executionId);
                        }
                    }, command);

                }
            }.sendEmptyMessage(0) ;
        }

    }

    /**
     * Registers a new callback in Config, which is process-wide, so the most recently reset task
     * replaces any earlier one. Every statistics update sends a constant 1 to the listener, not
     * the elapsed time.
     */
    @Override
    public void resetStatistics() {
        super.resetStatistics();
        Config.enableStatisticsCallback(new StatisticsCallback() {

            @Override
            public void apply(final Statistics newStatistics) {
                newStatistics.getTime();
                if(progressListener!=null)progressListener.onProgress((int)Integer.parseInt("1" ));
            }
        });
    }

}
