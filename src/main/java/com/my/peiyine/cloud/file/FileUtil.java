/*
 * Wraps java.io file work in static helpers. Most of them return booleans or empty values and
 * print the stack trace on I/O errors. Every copy goes through copyStream, which moves 8 KB chunks
 * and closes both streams. Path copy, move and raw-resource copy build on copyFile or
 * copyRawToFile, and they create missing parent directories first. Deletion goes through
 * deleteRecursive. The name helpers treat only '/' as a separator, and the size, duration, time
 * and MD5 helpers read metadata or content. Many methods are aliases and share the rules of the
 * method they call.
 */
package com.my.peiyine.cloud.file;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件与路径的常用操作：判断、复制、删除、建目录、读写文本、取文件名和文件信息。
 */
public class FileUtil {

	// ---------- 判断 ----------

	public static boolean exists(String path) {
		// Null and empty paths are rejected before touching the file system, and a directory
		// counts as existing too.
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	public static boolean hasFile(String path) {
		return exists(path);
	}

	public static boolean isExistingFile(String path) {
		return exists(path) && new File(path).isFile();
	}

	public static boolean isValidPath(String path) {
		// Needs a regular file with at least one byte, so a zero-length file counts as invalid.
		return isExistingFile(path) && new File(path).length() > 0;
	}

	/** 名字是本地已存在的文件路径 */
	public static boolean isLocalFile(String path) {
		return isExistingFile(path);
	}

	// ---------- 复制 ----------

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 only at end of stream, and write uses the count actually read, so a
			// short last chunk is not padded.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			// The nested finally closes out even if closing in throws; this method owns both
			// streams, so callers must not use them afterwards.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		// getAbsoluteFile gives a bare relative name like "a.txt" a parent, so the directory check
		// works for any destination.
		File parent = dst.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// FileOutputStream truncates an existing dst, so its old content is replaced rather than
		// appended.
		copyStream(new FileInputStream(src), new FileOutputStream(dst));
	}

	public static void copy(File src, File dst) throws IOException {
		copyFile(src, dst);
	}

	/** 按路径复制，成功返回 true */
	public static boolean copyFile(String src, String dst) {
		// A missing or directory source returns false before any stream is opened.
		if (src == null || dst == null || !new File(src).isFile()) {
			return false;
		}
		try {
			copyFile(new File(src), new File(dst));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyFileByPath(String src, String dst) {
		return copyFile(src, dst);
	}

	public static boolean moveFile(String src, String dst) {
		if (src == null || dst == null || !new File(src).isFile()) {
			return false;
		}
		// An identical path string returns true untouched; otherwise the delete below would remove
		// the source itself.
		if (src.equals(dst)) {
			return true;
		}
		File dstFile = new File(dst);
		// The destination is removed first because renameTo may fail when the target exists; if
		// rename and copy then both fail, the old destination is already gone.
		if (dstFile.exists()) {
			dstFile.delete();
		}
		if (new File(src).renameTo(dstFile)) {
			return true;
		}
		// Fallback when rename fails, for example across file systems: the source is deleted only
		// after the copy succeeded.
		if (copyFile(src, dst)) {
			new File(src).delete();
			return true;
		}
		return false;
	}

	/** 把 raw 资源复制为 dir 下的 name，已存在则不再复制 */
	public static boolean copyRaw(Context context, int rawId, String name, String dir) {
		File target = new File(dir, name);
		// An existing non-empty target counts as done, so a changed raw resource never overwrites
		// an earlier copy.
		if (target.exists() && target.length() > 0) {
			return true;
		}
		try {
			copyRawToFile(context.getResources(), rawId, target);
			// copyRawToFile swallows its IOException and deletes the file, so success is judged by
			// whether the target exists.
			return target.exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyRawFile(Context context, int rawId, String name, String dir) {
		return copyRaw(context, rawId, name, dir);
	}

	public static boolean copyRawResource(Context context, int rawId, String name, String dir) {
		return copyRaw(context, rawId, name, dir);
	}

	public static void copyRawToFile(Resources resources, int rawId, File file) {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			copyStream(resources.openRawResource(rawId), new FileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is removed so copyRaw's non-empty check does not later treat it as
			// complete.
			file.delete();
		}
	}

	/** 把文本写入 path（append 为 true 时追加） */
	public static boolean copyFileToDir(String path, String text, boolean append) {
		return write(path, text, append);
	}

	// ---------- 删除 ----------

	private static boolean deleteRecursive(File file) {
		if (!file.exists()) {
			return false;
		}
		// Children go first because File.delete fails on a non-empty directory.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		// The result is for this entry only; a child that could not be deleted makes the parent's
		// delete return false.
		return file.delete();
	}

	public static boolean delete(String path) {
		return path != null && deleteRecursive(new File(path));
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	public static boolean deletePath(String path) {
		return delete(path);
	}

	public static boolean deleteDir(String path) {
		return delete(path);
	}

	/** 清空目录下的内容，目录本身保留 */
	public static void clearDir(String path) {
		if (path == null) {
			return;
		}
		// listFiles is null when the path is missing or not a directory, so those cases do
		// nothing.
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
	}

	// ---------- 目录与文件 ----------

	public static boolean ensureDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// True if the directory already exists or was created; a regular file at path makes both
		// checks fail.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean createDirs(String path) {
		return ensureDir(path);
	}

	public static boolean prepareFile(String path) {
		return ensureDir(path);
	}

	/** 拍照/裁剪输出的图片文件 */
	public static File createOutputFile(Activity activity) {
		return getOutputFile(activity);
	}

	public static File getOutputFile(Context context) {
		// External app storage can be unavailable, in which case internal storage is used.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		// The name is fixed, so every call returns the same file and a new capture overwrites the
		// last one.
		return new File(dir, "pic.jpg");
	}

	public static boolean write(String path, String text, boolean append) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// With append false the file is truncated; a null text then leaves an empty file
			// rather than failing.
			OutputStream out = new FileOutputStream(file, append);
			try {
				out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean appendToFile(String path, String text, boolean append) {
		return write(path, text, append);
	}

	public static String readText(String path) {
		StringBuilder sb = new StringBuilder();
		try {
			// A missing file lands in the catch and yields an empty string, the same as an empty
			// file.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with '\n' and no trailing newline is added; readLine drops
					// '\r', so "a\r\nb\r\n" reads back as "a\nb".
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 去掉扩展名的完整路径，用作输出文件名的前缀 */
	public static String save(String path) {
		return removeExtension(path);
	}

	public static List<File> listFiles(String path) throws IOException {
		File dir = new File(path);
		// Unlike most helpers here, a missing path or a regular file throws instead of giving an
		// empty list.
		if (!dir.isDirectory()) {
			throw new IOException("not a directory: " + path);
		}
		List<File> list = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				list.add(file);
			}
		}
		return list;
	}

	// ---------- 文件名 ----------

	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int index = path.lastIndexOf('/');
		// "/sd/a.mp3" gives "a.mp3", and a path without '/' is returned whole.
		return index >= 0 ? path.substring(index + 1) : path;
	}

	public static String removeExtension(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		// The dot must follow the last slash, so only the final name loses its extension. For
		// example, "/sd/a.mp3" gives "/sd/a", while "/sd.v/a" (dot at 3, slash at 5) is unchanged.
		return dot > slash ? name.substring(0, dot) : name;
	}

	public static String stripExtension(String name) {
		return removeExtension(name);
	}

	public static String getTitleFromName(String name) {
		return removeExtension(getFileName(name));
	}

	public static String getTitleFromFileName(String name) {
		return getTitleFromName(name);
	}

	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// Only the file name is searched: "a.tar.gz" gives "gz", and a name without a dot gives
		// "".
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	/** 同目录下的新文件名：在扩展名前加 "_1" */
	public static String buildName(String path) {
		String ext = getFileExtension(path);
		// "/sd/a.mp3" becomes "/sd/a_1.mp3" and "/sd/a" becomes "/sd/a_1"; whether that name is
		// free is not checked.
		return removeExtension(path) + "_1" + (ext.length() > 0 ? "." + ext : "");
	}

	// ---------- 文件信息 ----------

	/** 文件字节数；content:// 地址经 ContentResolver 读取，不存在时为 0 */
	public static long getFileSize(Context context, String path) {
		if (path == null) {
			return 0;
		}
		if (path.startsWith("content://") && context != null) {
			try {
				ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
				if (pfd != null) {
					long size = pfd.getStatSize();
					pfd.close();
					return size;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		File file = new File(path);
		// Directories and missing paths both give 0.
		return file.isFile() ? file.length() : 0;
	}

	/** 音视频时长（毫秒），读不出时为 0 */
	public static long getDuration(Context context, File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Any failure, including non-numeric metadata in parseLong, yields 0.
			retriever.setDataSource(file.getAbsolutePath());
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return value == null ? 0 : Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		} finally {
			// release runs on every path so the retriever is freed, and its own errors are
			// ignored.
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	public static String getFileModifiedTime(String path) {
		// lastModified is 0 for a missing file, which formats as the epoch in the device time zone
		// instead of failing.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(new File(path).lastModified()));
	}

	public static String getMd5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					digest.update(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff stops sign extension, so byte -1 prints as "ff"; the result is 32
				// lowercase hex characters, or "" on any error.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
