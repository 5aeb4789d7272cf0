/*
 * Reads and writes files under a directory named at construction, relative to the external storage
 * root, plus a static byte-saving helper that writes into a fixed cache folder. SaveFile
 * compresses a Bitmap into the directory, and loadFile decodes one back. deleteAllFile empties the
 * directory, and isFileExist checks a single name. Directory creation goes through isExistDir and
 * createDir, and both return false when external storage is not mounted for writing.
 */
package com.zalrorix.portals_package197.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager{
	private String mDirName = null;
	/*
	 * 存放的是期刊信息
	 */
	private static String MAGAZINE_PATH = null;
	/*
	 * 存放的是新闻信息
	 */
	private static String NEWS_PATH = null;
	/**
	 * Read once when the instance is constructed; every instance path below is built from it.
	 */
	private final String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();

	private static final String File_CachePath = "cbPaper";

	public FileManager(String dirName) {
		this.mDirName = dirName;
	}

	/**
	 * 获取SDCard的完整路径 Environment.getExternalStorageDirectory().getPath()
	 */
	public String getSDCardPath() {
		return SDCARDPATH;
	}

	/**
	 * 获取SDCard的完整路径一个文件目录
	 */
	public String getDirPath() {
		return SDCARDPATH + File.separator + mDirName;
	}

	/**
	 * 从SDCard中寻找指定目录下的文件，返回File
	 * 
	 * @param filename
	 */
	public File loadFileFromSDcard(String filename) {
		return new File(Environment.getExternalStorageDirectory() + File.separator + mDirName + File.separator
				+ filename);
	}

	/**
	 * The existence check passes getDirPath() with a trailing separator so isExistDir cuts at that
	 * last separator and creates the directory itself, e.g. "/sd/news/" becomes "/sd/news".
	 */
	public void SaveFile(String filename, Bitmap bitmap) {
		if (!isExistDir(getDirPath() + File.separator)) {
			createDir(mDirName);
		}
		FileOutputStream fOut = null;
		try {
			File dir = new File(SDCARDPATH + File.separator + mDirName + File.separator);
			dir.mkdirs();
			File file = new File(dir, filename);
			// An existing file is deleted here, and the FileOutputStream below creates it again
			// empty before writing.
			if (!file.exists()) {
				file.createNewFile();
			}
			else {
				file.delete();
			}
			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			// 仅支持png和jpg
			String type = getFileExtenName(filename);
			// The format is chosen by extension, ignoring case; any other extension writes no
			// bytes, so the file is left empty.
			if ("png".equalsIgnoreCase(type)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} else if ("jpg".equalsIgnoreCase(type)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将字节数据保存到SDCard的缓存目录中，返回文件路径；数据为空或写入失败时返回null
	 * 
	 * @param filename
	 * @param bytes
	 */
	public static String saveFile(String filename, byte[] bytes) {
		// The path is built under the fixed cbPaper folder, not the instance directory, which is
		// why this method can be static.
		String fileStr = Environment.getExternalStorageDirectory()  + File.separator + File_CachePath + File.separator + filename;
		// Creates the parent cbPaper folder; its false return when storage is absent is ignored,
		// and the write below then fails and yields null.
		isExistDir(fileStr);
		if (bytes != null) {
			try {
				File file = new File(fileStr);
				if (!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
				}
				FileOutputStream fOut = new FileOutputStream(file);
				try {
					fOut.write(bytes);
				} finally {
					fOut.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				fileStr = null;
			} catch (IOException e) {
				e.printStackTrace();
				fileStr = null;
			}
		} else {
			fileStr = null;
		}
		return fileStr;
	}

	/**
	 * 从SDCard中寻找指定目录下的文件，返回Bitmap
	 * 
	 * @param filename
	 * @param isUseOption
	 *            是否使用Option ： option里面有个参数叫inSampleSize 可以设置缩放的比例
	 * @throws FileNotFoundException
	 */
	public Bitmap loadFile(String filename, boolean isUseOption) throws FileNotFoundException {
		// Throws FileNotFoundException when the file is absent; a file that exists but cannot be
		// decoded makes BitmapFactory return null.
		File file = new File(SDCARDPATH + File.separator + mDirName + File.separator + filename);
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		Bitmap resizeBmp = null;
		
		if(isUseOption){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts); 
		}
		else{
			resizeBmp = BitmapFactory.decodeFile(file.getPath());
		}
		
		return resizeBmp;
	}

	/**
	 * 提供给客户端的，删除该文件夹下所有文件的方法（不删除文件夹本身）
	 */
	public void deleteAllFile() {
		File file = new File(SDCARDPATH + File.separator + mDirName);
		if(file.exists()){
			File[] files = file.listFiles();
			// Only the direct entries are removed; File.delete does not remove a subdirectory that
			// still has contents.
			for (File itemFile : files) {
				if(itemFile.exists()){
					itemFile.delete();
				}
			}
		}
	}

	/**
	 * 根据路径获取文件的名称
	 * 
	 */
	public String getFileName(String filepath) {
		// Returns the part after the last "/", e.g. "a/b/c.png" gives "c.png"; split drops
		// trailing empty parts, so "a/b/" gives "b".
		String[] strs = filepath.split("/");
		return strs[strs.length - 1];
	}

	/**
	 * 获取文件后缀名
	 * 
	 */
	public String getFileExtenName(String name) {
		// The text after the last dot is returned: "photo.png" and "logo.v2.png" give "png"; a name
		// without a dot is returned whole.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * 根据文件名判断文件是否存在
	 */
	public boolean isFileExist(String filename) {
		File file = new File(SDCARDPATH + File.separator + mDirName + File.separator + filename);
		return file.exists();
	}

	/**
	 * 检查是否存在SDcard，并创建文件所在的目录
	 * */
	public static boolean isExistDir(String filepath) {
		if (!isSdcardExist()) {
			return false;
		}
		// Everything before the last '/' is treated as the directory, so a file path creates its
		// parent folder and a path ending in '/' creates the folder it names.
		File file = new File(filepath.substring(0, filepath.lastIndexOf('/')));
		if (file != null) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			return false;
		}
		return true;
	}

	public static boolean isSdcardExist() {
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts as present, so read-only storage gives false like any other
		// state.
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else if (state.equals(Environment.MEDIA_UNMOUNTED))
			return false;
		else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return false;
		else
			return false;
	}

	// 创建指定文件夹，在根目录
	public boolean createDir(String dirname) {
		if (!isSdcardMounted()) {
			return false;
		}

		// The folder is created directly under the storage root, e.g. "news" becomes SDCARDPATH +
		// "/news".
		File file = new File(SDCARDPATH + File.separator + dirname);

		if (file != null) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			return false;
		}
		return true;
	}
	
	public static boolean isSdcardMounted() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else if (state.equals(Environment.MEDIA_UNMOUNTED))
			return false;
		else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return false;
		else
			return false;
	}
	
}
