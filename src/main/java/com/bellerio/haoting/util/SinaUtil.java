/*
 * Posts a status text with an image through SinaOAuth, using the user's token and secret. The
 * image comes from the sdcard/haoting cache and is fetched and saved first if it is missing.
 * Returns false when no bitmap or cached file can be had, and true once setPicWeb returns.
 */
package com.bellerio.haoting.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellerio.haoting.data.pojo.UserInfo;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.data.store.SinaOAuth;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

public class SinaUtil {
	
	public static boolean sentPic(UserInfo userInfo,String path,Context context,String statu)
	throws OAuthMessageSignerException, OAuthExpectationFailedException,
			OAuthCommunicationException, IOException
	{
	
		// The bitmap only shows that the image exists; the upload needs a file path, which is
		// resolved below.
		Bitmap bitmap = PhotoUtil.getBitmapByName(path, "sdcard/haoting/");
		if(bitmap == null)
		{
			return false;
			}
		else
		{
		
			String fileName = FileUtil.getFile(path);
			String name = PhotoUtil.getSDPhoto("sdcard/haoting/",fileName);
			// The file can still be missing after the bitmap load, for example when the name has
			// no image extension. So it is fetched, saved and looked up once more.
			if(name == null)
			{
				Bitmap b = Api.getBitMap(path);
				PhotoUtil.buildPhoto("sdcard/haoting/", fileName, b);
				name = PhotoUtil.getSDPhoto("sdcard/haoting/",fileName);
				if(name == null)
				{
					return false;
				}
			}
				
				SinaOAuth	oAuth = new SinaOAuth();
				oAuth.setPicWeb(name, statu, userInfo.getToken(), userInfo.getTokenSecret());
				return true;
			
		}
	}
}
