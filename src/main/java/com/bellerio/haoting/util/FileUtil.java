/*
 * Small file helpers: create a directory tree, delete one file, and extract an image file name
 * from a path or URL.
 */
package com.bellerio.haoting.util;

import java.io.File;

public class FileUtil {
	
	
	
	/**
	 * Returns true only when the directory was missing and mkdirs created it; a directory that
	 * already exists yields false.
	 */
	public static Boolean createFilePath(String rootPath) {
		Boolean flag = false;
		File myDir = new File(rootPath);
		if (!myDir.exists() || !myDir.isDirectory()) {
			flag = myDir.mkdirs();
		}
		return flag;
	}
	
	public static void deleteFile(String filePath)
	{
		File file = new File(filePath);
		file.delete();
	}
	
	/**
	 * Returns the lowercased last path segment when the extension is jpg, gif, png, jpeg or bmp,
	 * and null otherwise. For example, "a/Cover.PNG" gives "cover.png".
	 */
	public static String getFile(String fName) {
		String sName = null;
		String end = fName
				.substring(fName.lastIndexOf("/") + 1, fName.length())
				.toLowerCase();

		String type = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();			
		
		if (type.equals("jpg") || type.equals("gif")
				|| type.equals("png") || type.equals("jpeg")
				|| type.equals("bmp")) {
			sName = end;
		}
		else
		{
			sName =  null;
		}
		return sName;
	}

	
}
