/*
 * Caches images under a root folder. getBitmapByName and getBitmapByName2 look for a non-empty
 * local file named after the URL's last segment and decode it if found. Otherwise they fetch the
 * image through Api and save it as a PNG for later calls. rootPath is joined to names by plain
 * concatenation, so it must end with a separator, as "sdcard/haoting/" does.
 */
package com.bellerio.haoting.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bellerio.haoting.data.store.Api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoUtil {
	
	/**
	 * Saves under the lowercased last path segment. The image is always PNG-encoded, whatever the
	 * name's extension, and the quality value has no effect on PNG. A null bitmap writes nothing.
	 */
	public static void buildPhoto(String rootPath,String	photoname,Bitmap b)
	{
		String sName = null;
		if(b != null)
		{
			String end = photoname
					.substring(photoname.lastIndexOf("/") + 1, photoname.length())
					.toLowerCase();

			sName =   rootPath + end;
			File myCaptureFile = new File(sName);
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					try {
						b.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}
	
	public static Bitmap getBitmap(String mPath)
	{
		return BitmapFactory.decodeFile(mPath);
	}
	
	
	/**
	 * Scans the folder listing and matches the full path without regard to case. Zero-length files
	 * are skipped, so an empty leftover counts as missing.
	 */
	public static String getSDPhoto(String rootPath,String name)
	{
		File f = new File(rootPath);
		File[] files = f.listFiles();
		if(files != null)
		{			
	        for (int i = 0; i < files.length; i++) {
	            File file = files[i];
	            if((rootPath + name).equalsIgnoreCase(file.getPath()) && (file.length() > 0))
	            {
	            	Log.i(file.getPath(), file.length()+"");
	            	return file.getPath();
	            }
	        }		
		}
		return null;
	}
	
	
	/**
	 * Uses Api.getBitMap on a cache miss; getBitmapByName2 is the same flow but uses
	 * Api.getBitMap2.
	 */
	public static Bitmap getBitmapByName(String pic,String rootPath)
	{		
		String sName = pic;
		String fName = FileUtil.getFile(sName);
		String name = getSDPhoto(rootPath,fName);
		Bitmap bitmap ;
		if(name != null)
		{
			bitmap = PhotoUtil.getBitmap(name);
		}
		else
		{
			bitmap = Api.getBitMap(sName);
			PhotoUtil.buildPhoto(rootPath, fName, bitmap);
		}
		return bitmap;
	}
	
	
	public static Bitmap getBitmapByName2(String url,String rootPath)
	{		
		String sName = url;
		String fName = FileUtil.getFile(sName);
		String name = getSDPhoto(rootPath,fName);
		Bitmap bitmap ;
		if(name != null)
		{
			bitmap = PhotoUtil.getBitmap(name);
		}
		else
		{
			bitmap = Api.getBitMap2(sName);
			PhotoUtil.buildPhoto(rootPath, fName, bitmap);
		}
		return bitmap;
	}

}
