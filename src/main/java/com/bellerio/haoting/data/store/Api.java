/*
 * Static entry points for the remote API. Each method writes request parameters into a shared
 * singleton store and then calls the store's parser. The parameter arrays and the call that
 * follows are separate steps on the same object, so two threads using one store at once can mix
 * their parameters. Image helpers fetch bitmaps or drawables straight from a URL, without the
 * store layer.
 */
package com.bellerio.haoting.data.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.data.pojo.Key;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.pojo.Sort;
import com.bellerio.haoting.data.pojo.Version;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API
 */
public final class Api {
	// repertoire
	public static final RepertoireStore repertoireStore = RepertoireStore
			.getInstance();
	// compere
	public static final CompereStore compereStore = CompereStore.getInstance();

	/**
	 * These are the same singleton instances that each store's getInstance returns, created when
	 * Api is first loaded.
	 */
	public static final VersionStore versionStore = VersionStore.getInstance();

	public static final SortStore sortStore = SortStore.getInstance();

	public static final KeyStore keyStore = KeyStore.getInstance();

	public static final WeiboStore weiboStore = WeiboStore.getInstance();

	// 节目列表
	public static final List<Repertoire> getRepertoire(int page)
			throws Exception {
		// The page number is sent as text and is not range-checked; the server decides what an
		// out-of-range page returns.
		String[] paramsName = { "p", "catid", "page" };
		String[] paramsValue = { "item", "all", String.valueOf(page) };
		// The names must be set together with the values of matching length before getList runs,
		// because load indexes both arrays by the names array's length.
		repertoireStore.setParamsName(paramsName);
		repertoireStore.setParamsValue(paramsValue);
		return repertoireStore.getList();
	}
	//最新节目
	public static final List<Repertoire> getNewList() throws Exception{
		String[] paramsName = {"p"};
		String[] paramsValue = {"newitem"};
		repertoireStore.setParamsName(paramsName);
		repertoireStore.setParamsValue(paramsValue);
		return repertoireStore.getList();
	}

	// 主播列表
	public static final List<Compere> getCompere(int page)
			throws Exception {
		String[] paramsName = { "p", "page" };
		String[] paramsValue = { "moderator", String.valueOf(page) };
		compereStore.setParamsName(paramsName);
		compereStore.setParamsValue(paramsValue);
		return compereStore.getList();
	}

	// 节目内容
	public static final Repertoire getDetailsRepertoire(long id)
			throws Exception {
		String[] paramsName = { "p", "id" };
		String[] paramsValue = { "content", String.valueOf(id) };
		repertoireStore.setParamsName(paramsName);
		repertoireStore.setParamsValue(paramsValue);
		return repertoireStore.getDetailsRepertoire();
	}

	// 主播里节目列表
	public static final List<Repertoire> getRepertoireByCompere(String id,
			int page) throws Exception {
		// This logs the raw id. Log.d with a null message throws, so a null id fails here before
		// any request is made.
		Log.d("API", id);
		String[] paramsName = { "p", "id", "page" };
		String[] paramsValue = { "itemlist", id, String.valueOf(page) };
		repertoireStore.setParamsName(paramsName);
		repertoireStore.setParamsValue(paramsValue);
		return repertoireStore.getListByCompere();
	}

	//地图列表
	public static final List<Repertoire> getRepertoireBySort(String id,
			String page) throws Exception {
		// Unlike getRepertoire, this method takes both the category id and the page as strings,
		// and it parses with getListByCompere, which reads the same fields as getList.
		String[] paramsName = { "p", "catid", "page" };
		String[] paramsValue = { "item", id, page };
		repertoireStore.setParamsName(paramsName);
		repertoireStore.setParamsValue(paramsValue);
		return repertoireStore.getListByCompere();
	}
	//节目分类
	public static final List<Sort> getSort() throws Exception{
		String[] paramsName = {"p"};
		String[] paramsValue = {"category"};
		sortStore.setParamsName(paramsName);
		sortStore.setParamsValue(paramsValue);
		return sortStore.getList();
	}
	//地图导航
	public static final List<Sort> getSortNew() throws Exception{
		String[] paramsName = {"p"};
		String[] paramsValue = {"category_new"};
		sortStore.setParamsName(paramsName);
		sortStore.setParamsValue(paramsValue);
		return sortStore.getListNew();
	}
	//获取图片
	public static final Bitmap getBitMap(String strURL){
		// strURL is appended directly after /haotingFM with no separator. For example,
		// "/img/a.jpg" gives <server>/haotingFM/img/a.jpg, so a relative path needs its own
		// leading slash.
		return getBitMaps(System.getProperty("haoting.server", "http://api.fm-service.example")+"/haotingFM"+strURL, 0);
	}
	
	public static final Bitmap getBitMap2(String strURL){
		return getBitMaps(strURL, 0);
	}
	//获取图片和protocol exception 异常
	public static Bitmap getBitMaps(String strURL,int i){  
	     Bitmap bitmap = null;  
	     try {  
	         URL url = new URL(strURL);//创建一个URL对象  
	         URLConnection conn = url.openConnection();//创建一个URL链接  
	         conn.connect();//打开链接  
	         InputStream in = conn.getInputStream(); //创建输入流对象  
	         BufferedInputStream bis = new BufferedInputStream(in);  
	         if(bis == null){
	        	 Log.d("isnull", "isnull");
	         }
	         // BitmapFactory.decodeStream returns null rather than throwing when the bytes are not
	         // an image it can decode; that null is what triggers the retry.
	         bitmap = BitmapFactory.decodeStream(bis); //通过对象的工厂方法创建Bitmap实例对象  
	         in.close();  
	         bis.close();  
	         if(i == 1){
	        	 if(bitmap != null){
	        		 return  bitmap;
	        	 }
	        	 return null;
	         }else{
	        	 if(bitmap != null){
		    		 return bitmap;
		    	 }else{
		    		 i ++;
		    		 return getBitMaps(strURL,i);
		    	 } 
	         }
	         
	     } catch (Exception e) {  
	         return null;
	    }  
	}
	//获取图片从网络流中
	public static final Drawable getDrawable(String strURL){
		Drawable d = null;
		InputStream i = null;
		try {
			URL m = new URL(strURL);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		d = Drawable.createFromStream(i, "src");
		if (i != null) {
			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
		
	}
	//应用版本
	public static final Version getVersion() throws Exception{
		String[] paramsName = {"p"};
		String[] paramsValue = {"version"};
		versionStore.setParamsName(paramsName);
		versionStore.setParamsValue(paramsValue);
		return versionStore.getVersion();
	}
	//获取key
	public static final Key getKey() throws Exception{
		String[] paramsName = {"p"};
		String[] paramsValue = {"getkey"};
		keyStore.setParamsName(paramsName);
		keyStore.setParamsValue(paramsValue);
		return keyStore.getKey();
		
	}
	//上传key
	public static final boolean setKey(Key key) throws Exception{
		// The order of names and values must match position for position: p, key, ver, addr, type.
		// The net type int is turned into text by string concatenation.
		String[] paramsName = {"p","key","ver","addr","type"};
		String[] paramsValue = {"upstream",key.getKey(),key.getVer(),key.getAddr(),key.getNetType()+""};
		keyStore.setParamsName(paramsName);
		keyStore.setParamsValue(paramsValue);
		// This returns true only when the first response element's info field equals "success",
		// ignoring case. Any other text, or a missing field (which optString gives as ""), returns
		// false.
		return keyStore.getInfo().equalsIgnoreCase("success");
		
	}
	//获取weibo
	public static final String getFollowersCount(String name) throws Exception{
		// This method sends the name as the screen_name form parameter and leaves the request and
		// the parsing to WeiboStore.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("screen_name",name));
		return weiboStore.getFollowersCount(params);
		
	}
}
