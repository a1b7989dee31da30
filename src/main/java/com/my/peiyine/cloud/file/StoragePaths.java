package com.my.peiyine.cloud.file;

import android.os.Environment;

import com.my.peiyine.MyApplication;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.DeviceRoot;
import SharedPrefs.Keeper.MessageUtils.PathSuffix;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 存储路径管理类
 * <p>
 * 统一管理文件存储路径，提供各类文件和目录的访问路径：
 * <ul>
 * <li>私有目录路径 - 应用 files 目录下的配置、日志、临时文件</li>
 * <li>应用根目录路径 - 样本、图片、音频、作品等文件</li>
 * <li>外部存储路径 - 外部存储公共目录下的路径</li>
 * </ul>
 */
public class StoragePaths {
    
    /** 文件路径分隔符 */
    public static final char SEPARATOR = File.separatorChar;
    
    /** 样本文件目录名 */
    public static String samplesDir = "samples";
    
    /** 图片文件目录名 */
    public static String imgDir = "img";
    
    /** 语音数据目录名 */
    public static String voiceDataDir = "voicedata";
    
    /** 配置文件目录名 */
    public static String confDir = "conf";
    
    /** 日志目录名 */
    public static String logDir = "log";
    
    /** 音频目录名 */
    public static String musicDir = "music";
    
    /** 临时目录名 */
    public static String tmpDir = "tmp";
    
    /** 临时目录名（tmpm） */
    public static String tmpMixDir = "tmpm";
    
    /** 作品目录名 */
    public static String worksDir = "works";
    
    /** 签名目录名 */
    public static String signDir = "sign";
    
    /** 应用根目录路径 */
    private static final String appRootName;

    /** 应用根目录路径 */
    private static String baseDir;
    
    /** 私有目录路径（/data 分区上） */
    private static String filesDir;
    
    static{
        // appRootName is built first and baseDir copies it, so every baseDir-derived path sits in
        // the "peiyine" folder under DeviceRoot's root. Example: a root of "/sdcard" gives
        // "/sdcard/peiyine".
        appRootName = DeviceRoot.getRootDir() + SEPARATOR + "peiyine";
        baseDir = appRootName;
        // The class must not be loaded before MyApplication.getInstance() can return a context. An
        // exception here fails class initialization, and every later use of StoragePaths then
        // throws NoClassDefFoundError.
        filesDir = MyApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    /**
     * 获取根目录路径（应用根目录）
     * 
     * @return 根目录路径
     */
    public static String rootPath() {
        // Paths are rebuilt on each call, so changing one of the public directory-name fields
        // takes effect on the next call to any path method.
        return baseDir;
    }
    
    /**
     * 确保根目录存在
     * <p>
     * 如果目录不存在，会自动创建。
     */
    public static void ensureRootDir(){
        File root = new File(baseDir);
        // mkdirs() also returns false when the directory already exists, so the exists() check
        // keeps the failure log for real creation failures only.
        if(!root.exists()){
            boolean made = root.mkdirs();
            // A failure is only logged; callers still get paths under a directory that may not
            // exist.
            if(!made)
                DebugLogger.log("CommonConfig", "initRootPath fail！");
        }
    }

    /**
     * 获取配置目录路径
     * @return 配置目录路径
     */
    public static String confDirPath() {
        // Directory paths end with a separator so callers can append a file name directly.
        // Example: baseDir "/sdcard/peiyine" gives "/sdcard/peiyine/conf/".
        return baseDir + SEPARATOR + confDir + SEPARATOR;
    }

    /**
     * 获取图片目录路径
     * @return 图片目录路径
     */
    public static String rootImgDirPath() {
        return baseDir + SEPARATOR + imgDir + SEPARATOR;
    }

    /**
     * 获取语音数据目录路径
     * @return 语音数据目录路径
     */
    public static String voiceDataDirPath() {
        return baseDir + SEPARATOR + voiceDataDir + SEPARATOR;
    }

    /**
     * 获取根临时目录路径
     * @return 根临时目录路径
     */
    public static String rootTmpDirPath() {
        return baseDir + SEPARATOR + tmpDir + SEPARATOR;
    }

    /**
     * 获取作品目录路径
     * @return 作品目录路径
     */
    public static String worksDirPath(){
        return baseDir + SEPARATOR + worksDir + SEPARATOR;
    }

    /**
     * 获取签名目录路径
     * @return 签名目录路径
     */
    public static String signDirPath(){
        return baseDir + SEPARATOR + signDir + SEPARATOR;
    }

    /**
     * 获取音频目录路径
     * @return 音频目录路径
     */
    public static String musicDirPath() {
        return baseDir + SEPARATOR + musicDir + SEPARATOR;
    }

    /**
     * 音频目录下以 name 命名的路径；name 里的 "/" 换成 "_"，路径不出音频目录
     */
    public static String musicPath(String name) {
        return musicDirPath() + String.valueOf(name).replace('/', '_');
    }

    // === /data 分区路径（私有目录） ===

    /**
     * 获取私有文件目录路径（/data 分区）
     * @return /data/data/应用包名/files 路径
     */
    public static String filesDirPath(){
        return filesDir;
    }
        
    /**
     * 获取私有配置目录路径（/data 分区）
     * @return 配置目录路径
     */
    public static String filesConfDirPath() {
        // This is a second conf directory on the private files dir, distinct from confDirPath()
        // under baseDir; the config files below are split between the two.
        return filesDirPath()+SEPARATOR + confDir + SEPARATOR;
    }
        
    /**
     * 获取私有日志目录路径（/data 分区）
     * @return 日志目录路径
     */
    public static String logDirPath() {
        return filesDirPath()+SEPARATOR + logDir + SEPARATOR;
    }
        
    /**
     * 获取私有临时目录路径（/data 分区）
     * @return 临时目录路径
     */
    public static String tmpDirPath() {
        return filesDirPath()+SEPARATOR + tmpDir + SEPARATOR;
    }

    /**
     * 获取私有目录下的 peiyine/img 目录路径（/data 分区）
     * @return 图片目录路径
     */
    public static String filesImgDirPath() {
        // The "/" separators here are fixed text and do not follow SEPARATOR.
        return filesDirPath()+SEPARATOR + "peiyine/img/";
    }

    // === 外部存储路径 ===

    /**
     * 获取外部工具目录路径
     * @return 外部工具目录路径
     */
    public static String externalToolsDirPath(){
        // The File returned by Environment is turned into its path string by concatenation, then
        // the fixed suffix is appended.
        return Environment.getExternalStorageDirectory()+"/PeiyinTools/配音鹅/";
    }

    /**
     * 获取外部根目录路径
     * @return 外部根目录路径
     */
    public static String externalRootPath(){
        return Environment.getExternalStorageDirectory()+"/0_培音/peiyine/";
    }

    // === 音频文件路径 ===

    /**
     * 获取临时 MP3 文件路径
     * @return 临时 MP3 文件路径
     */
    public static String tmpMp3Path(){
        return musicDirPath()+"tmp.mp3";
    }

    /**
     * 获取 AIGC 头 MP3 文件路径
     * @return AIGC 头 MP3 文件路径
     */
    public static String aigcHeadMp3Path(){
        return musicDirPath()+"aigc_head.mp3";
    }

    /**
     * 获取混音头 MP3 文件路径
     * @return 混音头 MP3 文件路径
     */
    public static String mixHeadMp3Path(){
        // Names starting with a dot are hidden by default on Unix-like file listings.
        return musicDirPath()+".mixhead.mp3";
    }

    /**
     * 获取混音 MP3 文件路径
     * @return 混音 MP3 文件路径
     */
    public static String mixMp3Path(){
        return musicDirPath()+".mix.mp3";
    }

    /**
     * 获取合并 MP3 文件路径
     * @return 合并 MP3 文件路径
     */
    public static String combineMp3Path(){
        return musicDirPath()+".combine.mp3";
    }

    /**
     * 获取内容 MP3 文件路径
     * @return 内容 MP3 文件路径
     */
    public static String contentMp3Path(){
        return musicDirPath()+".content.mp3";
    }

    // === 样本文件路径 ===

    /**
     * 确保样本目录存在并返回样本文件路径
     * <p>
     * 如果样本目录不存在，会先创建目录。
     * @param sample 样本名
     * @return 样本文件路径
     */
    public static String ensureSamplePath(String sample){
        // The directory is created before the path is built. The path is returned whether or not
        // mkdirs() succeeded.
        String samplePath = samplesDirPath();
        File root = new File(samplePath);
        if(!root.exists())
            root.mkdirs();

        return samplePath+PathSuffix.getSuffixPath(sample);
    }

    /**
     * 获取样本目录路径
     * @return 样本目录路径
     */
    public static String samplesDirPath(){
        return rootPath()+SEPARATOR+samplesDir+SEPARATOR;
    }

    // === 其他路径 ===

    /**
     * 获取 tmpm 临时目录路径
     * @return 临时目录路径
     */
    public static String tmpMixDirPath(){
        return rootPath()+SEPARATOR+tmpMixDir+SEPARATOR;
    }

    /**
     * 获取裁剪图片路径
     * @return 裁剪图片路径
     */
    public static String cropImagePath(){
        // This is the same file as rootImgDirPath() + "crop.jpg".
        return rootPath()+SEPARATOR+imgDir+SEPARATOR+"crop.jpg";
    }

    /**
     * 获取二维码图片路径
     * @return 二维码图片路径
     */
    public static String qrCodeImagePath(){
        // This sits in the img folder of the private files dir, not in the "peiyine/img/" folder
        // that filesImgDirPath() returns.
        return filesDirPath()+SEPARATOR+imgDir+SEPARATOR+"qrcode.jpg";
    }

    // === 配置文件路径 ===

    /**
     * 获取真实主播定义文件路径
     * @return 真实主播定义文件路径
     */
    public static String realAnchorsPath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"real_anchors.data";
    }

    /**
     * 获取消费缓存文件路径
     * @return 消费缓存文件路径
     */
    public static String consumeCacheFilePath(){
        return filesDirPath() + SEPARATOR + confDir + SEPARATOR + ".consume_cache.data";
    }

    /**
     * 获取优惠券文件路径（签名目录下）
     * @return 优惠券文件路径
     */
    public static String couponFilePath(){
        // This file is kept under the sign directory on baseDir, not under conf.
        return signDirPath()+".coupon.data";
    }

    /**
     * 获取分类文件路径
     * @return 分类文件路径
     */
    public static String cateFilePath(){
        return baseDir + SEPARATOR + confDir + SEPARATOR + ".cate.data";
    }

    /**
     * 获取根目录下的主播文件路径
     * @return 主播文件路径
     */
    public static String rootAnchorsFilePath(){
        // This has the same file name as anchorsFilePath() but lives under baseDir; the two are
        // separate files.
        return baseDir + SEPARATOR + confDir + SEPARATOR + "anchors.data";
    }

    /**
     * 获取锚点文件路径（/data 分区）
     * @return 锚点文件路径
     */
    public static String anchorsFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"anchors.data";
    }

    /**
     * 获取消费文件路径
     * @return 消费文件路径
     */
    public static String chargeFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+".charge.data";
    }

    /**
     * 获取消费文件路径（第二个版本）
     * @return 消费文件路径
     */
    public static String charge2FilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+".charge2.data";
    }

    /**
     * 获取录音样本文件路径
     * @return 录音样本文件路径
     */
    public static String recordSamplesFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"record_samples.data";
    }

    /**
     * 获取文本样本文件路径
     * @return 文本样本文件路径
     */
    public static String textSamplesFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"text_samples.data";
    }

    /**
     * 获取文本样本类型文件路径
     * @return 文本样本类型文件路径
     */
    public static String textSamplesTypeFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"text_samples_type.data";
    }

    /**
     * 获取真实主播样本文件路径
     * @return 真实主播样本文件路径
     */
    public static String realAnchorSamplesFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"real_anchor_samples.data";
    }

    /**
     * 获取类型文件路径
     * @return 类型文件路径
     */
    public static String typeFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"type.data";
    }

    /**
     * 获取视频样本文件路径
     * @return 视频样本文件路径
     */
    public static String videoSamplesFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"video_samples.data";
    }

    /**
     * 获取视频样本类型文件路径
     * @return 视频样本类型文件路径
     */
    public static String videoSamplesTypeFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"video_samples_type.data";
    }
    
    /**
     * 获取录音样本类型文件路径
     * @return 录音样本类型文件路径
     */
    public static String recordSamplesTypeFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"record_samples_type.data";
    }

    /**
     * 获取真实类型文件路径
     * @return 真实类型文件路径
     */
    public static String realTypeFilePath(){
        return filesDirPath()+SEPARATOR+confDir+SEPARATOR+"real_type.data";
    }

    /**
     * 获取随机设备 ID 文件路径
     * @return 随机设备 ID 文件路径
     */
    public static String randomDeviceIdFilePath(){
        // This file sits directly in DeviceRoot's root, outside the "peiyine" folder used by
        // baseDir.
        return DeviceRoot.getRootDir()+SEPARATOR+".random_deviceid.txt";
    }
}
