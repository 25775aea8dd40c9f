package com.dalvoto.honorstudy.huawei.api;

import java.io.File;
import java.io.IOException;

/**
 * The app's storage folders: the base folder (FileUtils.SDPATH) and its "res" folder, where
 * downloaded pictures override the bundled ones.
 */
public class FileHelper {

	/** The base folder, without a trailing "/"; created when missing. */
	public static String getBasePath() throws IOException {
		FileUtils.createSDDir();
		return new File(FileUtils.SDPATH).getPath();
	}

	/** The "res" folder under the base folder, created when missing; null if it cannot be made. */
	public static String getResourcePath() {
		try {
			File res = new File(getBasePath(), "res");
			res.mkdirs();
			return res.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean checkFileExists(String path) {
		return new File(path).exists();
	}
}
