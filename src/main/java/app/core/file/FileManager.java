/*
 * Provides static file helpers that delete a file or a whole directory tree, copy one file, read a
 * file's length, and test whether a path exists and has content. deletePath checks the path and
 * hands directories to deleteDirectory, which walks the tree depth-first and calls deleteFile for
 * each plain file. Failures are logged through DebugLogger or printed and then swallowed, so
 * callers learn of them only from a false or zero result.
 */
package app.core.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 文件操作管理相关方法
 */
public class FileManager {


	/**
	 *  删除文件或目录（目录连同其下的所有文件）
	 * @param sourceFilePath 输入的文件或目录路径
	 */
	public static void deletePath(String sourceFilePath){

		// A null path is logged and ignored without touching the disk.
		if(sourceFilePath == null) {
			DebugLogger.e("FileManager", "sourceFilePath is null");
			return;
		}

		try {
			File sourceFile = new File(sourceFilePath);
			if (!sourceFile.exists()) {
				return;
			}
			if (sourceFile.isDirectory()) {
				// deleteDirectory's boolean result is not passed on, since deletePath returns
				// nothing.
				deleteDirectory(sourceFilePath);//删除整个文件夹
			}else {
				deleteFile(sourceFilePath);
			}

		}catch (Exception e){
			DebugLogger.e("", "", e);
		}
	}
	/**
	 * 复制文件
	 * @param oldPath 源文件路径
	 * @param newPath 目标文件路径
	 * @return 出错时返回false，源文件不存在时也返回true
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		// Only a thrown exception gives false; a missing source returns true without creating
		// newPath.
		try {
			int bytesum = 0;
			int byteRead = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				// Opening the output creates newPath or truncates an existing file.
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				// Each read returns how many bytes it filled, up to 1444. Writing exactly that
				// count keeps a short final chunk from being padded.
				while ( (byteRead = inStream.read(buffer)) != -1) {
					// The running total is printed after each chunk, so a 3000-byte file prints
					// 1444, 2888 and 3000.
					bytesum += byteRead; //字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteRead);
				}
				inStream.close();
				fs.close();
			}else {
				return true;
			}
		}catch (Exception e) {
			System.out.println("error  ");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 删除文件
	 * @param filePath 输入的文件路径
	 * @return 返回是否成功
	 */
	private static boolean deleteFile(String filePath) {
		// flag stays false unless the path is an existing regular file, so a directory or a
		// missing path gives false.
		boolean flag = false;

		if(filePath == null) {
			DebugLogger.e("FileManager", "filePath is null");
			return false;
		}

		try {
			File file = new File(filePath);
			// 路径存在且为文件则进行删除
			if (file.exists() && file.isFile()) {
				flag = file.delete();
			}
		}catch (Exception e){
			DebugLogger.e("", "", e);
		}

		return flag;
	}
	/**
	 * Returns 0 for a missing file. The length is narrowed to int.
	 */
	public static int getFileLength(String filePath)
	{
		int i = 0;
		try
		{
			File file = new File(filePath);
			if (!file.exists())
			{
				return 0;

			}

			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
			i = (int)randomAccessFile.length();
			randomAccessFile.close();

			return i;

		}
		catch (IOException e)
		{
			// After an IOException, i is still 0 unless the failure came from close after the
			// length was read.
			DebugLogger.e("FileManager", "getLogFileLenth file failed. " + filePath);
		}
		return i;
	}
	/**
	 * 删除文件目录
	 * @param strPath 输入的文件目录路径
	 * @return 返回是否成功
	 */
	private static boolean deleteDirectory(String strPath) {
		// 如果路径不是以文件分隔符为结尾时，则加上一个文件分隔符
		if (!strPath.endsWith(File.separator)) {
			strPath = strPath + File.separator;
		}

		// 实例化文件目录
		File dirFile = new File(strPath);
		// 判断目录是否存在
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			// A missing path or a plain file gives false, and nothing is deleted.
			return false; // 不存在则返回false
		}

		boolean flag = true;

		// 获取文件目录下的所有文件与子目录
		File[] files = dirFile.listFiles();
		// listFiles returns null when the directory cannot be read.
		if (files == null) {
			// 为空则返回
			return false;
		}

		// 遍历文件目录
		for (int i = 0; i < files.length; i++) {
			// Plain files are deleted directly and subdirectories recursively. The first failure
			// stops the loop, so the remaining entries are left in place.
			if (files[i].isFile()) {
				// 为文件且删除失败
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break; // 退出循环
				}
			} else {
				// 为目录且删除失败
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break; // 退出循环
				}
			}
		}
		// 文件与子目录有任何一个删除失败
		if (!flag) {
			// The directory itself is removed only after all of its entries are gone, because
			// File.delete fails on a non-empty directory.
			return false;
		}

		// 删除目录
		return dirFile.delete();
	}

	/**
	 * @param sourceFilePath 文件或目录路径
	 * @return true is folder or file is not empty, otherwise return false
	 */
	public static boolean isNotEmpty(String sourceFilePath) {
		// Gives true for any existing non-directory, even a zero-byte file, and for a directory
		// with at least one entry.
		if(sourceFilePath == null) {
			DebugLogger.e("FileManager", "sourceFilePath is null");
			return false;
		}

		try {
			File sourceFile = new File(sourceFilePath);
			// Short-circuiting means listFiles runs only for directories. If it returns null, the
			// NullPointerException is caught and false is returned.
			if ((sourceFile.exists()) && ((!sourceFile.isDirectory()) || (sourceFile.listFiles().length > 0)))
			{
				return true;
			}
		}catch (Exception e){
			DebugLogger.e("", "", e);
		}

		return false;
	}


}
