/*
 * Holds one generated speech record as a serializable bean. It stores the source text, file names
 * for raw, mixed and subtitle audio, remote URLs, purchase flags, anchor and background music
 * settings, and loop and timing values. It derives export and works paths from StoragePaths and
 * formats the millisecond duration for display. It can also write an SRT subtitle file from text
 * and duration. toString prints only some of the fields.
 */
package com.my.peiyine.business.db;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.Serializable;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import app.subtitle.SrtWriter;

/**
 * 生成的声音，保存在数据库中
 */
public class TTSData implements Serializable {
	public int ID;
	public int type;
	public String text;
	public int textLength;
	public String title;
	public String desc;
	public String rawPcmFileName;
	public String mixPcmFileName;
	public String lrcFileName;
	public String voiceName;
	public String bgMusicName;
	public String time;
	public String filetime;


	public double duration;

	public String ossMp3Url;
	public String ossLrcUrl;

	public String orglrcFileName;
	/**
	 * Fixed so serialized objects stay readable when compatible fields are added.
	 */
	private static final long serialVersionUID = 3178760972923313283L;
	public String shareUrl;

	public boolean mp3Purchased = false;
	public boolean lrcPurchased = false;
	public boolean isVip = false;
	public int mBgmContinue;
	public String mixOldFileName;  //老的合成文件名
	public String orgRawPcmFileName;
	public String mp3worksName;
	/**
	 * Export paths go under the external root, works paths under the works directory; directory
	 * and name are joined with no separator between them.
	 */
	public String getExportMp3Path() { return String.format("%s%s", StoragePaths.externalRootPath(), mp3worksName);}
	public String getMp3worksPath() { return String.format("%s%s", StoragePaths.worksDirPath(), mp3worksName);}
	public String getLrcworksPath() { return String.format("%s%s", StoragePaths.worksDirPath(), getLrcName());}
	/**
	 * Keeps the stem of the mp3 works name and swaps its extension for .mp4.
	 */
	public String getExportMp4Path() { return String.format("%s%s", StoragePaths.externalRootPath(), FileUtil.stripExtension(mp3worksName)+".mp4");}



	/**
	 * Treats duration as milliseconds. For example, 3725000 gives 3725 s, which splits into
	 * seconds 5, minutes 62, then hour 1 and minutes 2. The strings 01, 02 and 05 are filled into
	 * the du_format resource. Anything under one second returns the fixed 00:00:00.
	 */
	public String getDuration() {
		int dura = (int) (this.duration / 1000.0);
		if(dura <=0){ return "00:00:00";}
		int seconds = dura % 60;
		int minutes = dura / 60;
		int hour = minutes / 60;
		minutes = minutes - hour*60;

		String result = "";
		String secondStr = seconds < 10 ? "0" + seconds : "" + seconds;
		String minuteStr = minutes < 10 ? "0" + minutes : "" + minutes;
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		result = String.format(MyApplication.getInstance().getString(R.string.du_format), hourStr, minuteStr, secondStr);
		return result;
	}

	/**
	 * Math.round of a double yields a long, boxed here; 1500.5 gives 1501.
	 */
	public Long getDurationLong() {
		return Math.round(this.duration);
	}

	/**
	 * Divides the raw duration by 6 before turning milliseconds into seconds. For example, 450000
	 * becomes 75000, then 75 s; since that is over 60 it splits into 1分 15秒. Exactly 60 s is not
	 * split and gives 60秒, and 0 s gives an empty string.
	 */
	public String getEncodeDuration() {
		long rawDuration = (long)this.duration;
		rawDuration = rawDuration/6;
		rawDuration = rawDuration/1000;
		long seconds = rawDuration;
		long minutes = 0;
		long hour = 0;
		if ( rawDuration > 60) {
			minutes = rawDuration / 60;
			seconds = rawDuration % 60;
		}
		if (minutes > 60) {
			hour = minutes / 60;
			minutes = minutes % 60;
		}
		String secondStr = hour == 0 && minutes == 0 &&  seconds != 0 ? seconds + "秒" : "";
		String minuteStr = hour == 0 && minutes != 0 ? minutes + "分" + " " + seconds + "秒" : secondStr;
		String hourStr = hour != 0 ? hour + "时" + minutes + "分" + " " + seconds + "秒" : minuteStr;
		return hourStr;
	}


	/**
	 * Uses the lrc file when it names an existing file, otherwise the voice data directory plus
	 * the formatted time, and swaps the extension for .srt. Any existing .srt is deleted first, so
	 * the subtitle is rewritten on each call when text is non-empty. With empty text, the returned
	 * path may have no file.
	 */
	public String getSubtitlePathOrSave(){
		String dstFile = !StringUtil.isEmpty(lrcFileName) && FileUtil.exists(lrcFileName)?lrcFileName:StoragePaths.voiceDataDirPath() + TimeUtil.formatFileTime(time);
		String savePath = FileUtil.stripExtension(dstFile);
		savePath += ".srt";
		if (FileUtil.exists(savePath)) new File(savePath).delete();
		if(!FileUtil.exists(savePath) && !StringUtil.isEmpty(text)){
			// A duration below 1 for an mp3 is read from the file and stored back into this
			// object. A loopTime of zero or less is passed as 1.
			if(duration < 1 && rawPcmFileName.endsWith(".mp3")) duration = AudioPlayer.getDuration(rawPcmFileName).longValue();
			SrtWriter.writeSrt(savePath, loopTime > 0 ? loopTime : 1, 0, 0, 0, text, duration);
		}
		return savePath;
	}
	public int coins;
	public int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	/**
	 * The title wins when non-empty, otherwise the time string: title "story" gives story.lrc.
	 */
	public String getLrcName(){
		String name = String.format("%s.lrc", time);
		if(title != null && !title.isEmpty()) name = String.format("%s.lrc", title);
		return name;
	}

	public String musicurl;
	public String orderId;
	public String iconurl;
	public String totaltime;
	public int fee;
	public String aigc;
	public String language;
	public int ischeck;
	public int checkstatus;
	public int status;
	public String loaclfilepath;
	public String anchorImgUrl;
	public int payCoins;
	public String authorid;
	public String anchorid;
	public String voiceId;
	public String anchordegree;
	public String anchorVolume;
	public String anchorstyle;

	public int volDec;


	public String speed;
	public String musicStartTime;     //背景音乐的开始时间
	public String musicEndTime;
	public String musicVolumeRatio;    //背景音乐音量
	public String textVolumeRatio;
	public boolean isCash;
	public int uploadId;
	public int loopTime;
	public int beforeTextTime;
	public int afterTextTime;
	public int textInterval;


	/**
	 * Fields after coins, such as anchor, music, pricing and timing settings, are left out.
	 */
	@Override
	public String toString() {
		return "TTSData{" +
				"ID=" + ID +
				", type=" + type +
				", text='" + text + '\'' +
				", textLength=" + textLength +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", rawPcmFileName='" + rawPcmFileName + '\'' +
				", mixPcmFileName='" + mixPcmFileName + '\'' +
				", lrcFileName='" + lrcFileName + '\'' +
				", voiceName='" + voiceName + '\'' +
				", bgMusicName='" + bgMusicName + '\'' +
				", time='" + time + '\'' +
				", filetime='" + filetime + '\'' +
				", duration=" + duration +
				", ossMp3Url='" + ossMp3Url + '\'' +
				", ossLrcUrl='" + ossLrcUrl + '\'' +
				", orglrcFileName='" + orglrcFileName + '\'' +
				", shareUrl='" + shareUrl + '\'' +
				", mp3Purchased=" + mp3Purchased +
				", lrcPurchased=" + lrcPurchased +
				", mp3worksName='" + mp3worksName + '\'' +
				", coins=" + coins +
				'}';
	}
}
