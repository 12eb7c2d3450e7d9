/*
 * Starts playback of the item at BaseData.mPosition in BaseData.curRepertoireList by broadcasting
 * a BroadData.MediaService intent. It first looks the title up through RepertoireDao to find
 * downloaded copies under sdcard/haoting. If copies exist, it sends their local paths; otherwise
 * it sends a network-type action so the receiver streams the item. loadData fills
 * MainActivity.list and BaseData.curRepertoireList from Api, and this must happen before plays can
 * send anything.
 */
package com.bellerio.haoting.util;

import android.content.Context;
import android.content.Intent;

import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.store.Api;

import java.util.ArrayList;
import java.util.List;

public class MediaUtil {

	/**
	 * Created lazily on the first plays call and kept in this static field. close runs at the end
	 * of every call.
	 */
	public static RepertoireDao repertoireDao;
	/**
	 * Holds the DAO matches from the last call with statu -1; other statu values reuse this
	 * earlier result.
	 */
	public static List<Repertoire> list = new ArrayList<Repertoire>();

	public static void plays(Context context, int statu) {
		if (BaseData.curRepertoireList.size() > 0) {
			if (repertoireDao == null) {
				repertoireDao = new RepertoireDao(context);
			}
			if (statu == -1) {
				list = repertoireDao.getListByName(BaseData.curRepertoireList.get(BaseData.mPosition).getTitle(), 1);
			}
			int action = -1;
			String mpath2 = "";
			String mpath3 = "";
			// A local match sets BaseData.mPath and the optional second and third part paths, and
			// uses ACTION -1. Otherwise ACTION is 1 when networkType returns 1 and 0 for any other
			// value.
			if (list.size() > 0) {
				BaseData.mPath = "sdcard/haoting/" + list.get(0).getMp3();
				if (list.get(0).getMp32() != null && list.get(0).getMp32().length() > 0)
					mpath2 = "sdcard/haoting/" + list.get(0).getMp32();
				if (list.get(0).getMp33() != null && list.get(0).getMp33().length() > 0)
					mpath3 = "sdcard/haoting/" + list.get(0).getMp33();
				action = -1;
			} else {
				if (IsNetworkUtil.networkType(context) == 1) {
					action = 1; // wifi
				} else {
					action = 0; // gprs
				}
			}
			Intent serviceIntent = new Intent(
					BroadData.MediaService);
			serviceIntent.putExtra("ACTION", action);
			ArrayList<String> play = new ArrayList<String>();
			ArrayList<String> pathList = new ArrayList<String>();
			// This local list hides the static field. The receiver reads its entries by position:
			// name, title, pic, bigPic, content.
			ArrayList<String> list = new ArrayList<String>();
			list.add(BaseData.curRepertoireList.get(BaseData.mPosition).getName());
			list.add(BaseData.curRepertoireList.get(BaseData.mPosition).getTitle());
			list.add(BaseData.curRepertoireList.get(BaseData.mPosition).getPic());
			list.add(BaseData.curRepertoireList.get(BaseData.mPosition).getBigPic());
			list.add(BaseData.curRepertoireList.get(BaseData.mPosition).getContent());
			// PATHS always carries three remote names, in order, even when a part is null or
			// empty.
			play.add(BaseData.curRepertoireList.get(BaseData.mPosition).getMp3());
			play.add(BaseData.curRepertoireList.get(BaseData.mPosition).getMp32());
			play.add(BaseData.curRepertoireList.get(BaseData.mPosition).getMp33());

			// PATHS2 gets only local paths that are non-null, non-empty and not the text "null".
			if (BaseData.mPath != null && !BaseData.mPath.equalsIgnoreCase("null")
					&& !BaseData.mPath.equalsIgnoreCase("")) {
				pathList.add(BaseData.mPath);
			}
			if (mpath2 != null && !mpath2.equalsIgnoreCase("null")
					&& !mpath2.equalsIgnoreCase("")) {
				pathList.add(mpath2);
			}
			if (mpath3 != null && !mpath3.equalsIgnoreCase("null")
					&& !mpath3.equalsIgnoreCase("")){
				pathList.add(mpath3);
			}
			
			serviceIntent.putStringArrayListExtra("PATHS", play);
			serviceIntent.putStringArrayListExtra("PATHS2", pathList);
			serviceIntent.putStringArrayListExtra("reper", list);
			serviceIntent.putExtra("statu", statu);
			context.sendBroadcast(serviceIntent);
			repertoireDao.close();
		}
	}

	/**
	 * 加载数据
	 */
	public static boolean loadData() {
		// If Api.getNewList throws, it returns false and leaves BaseData untouched. On success,
		// both fields refer to the same list.
		try {
			MainActivity.list = Api.getNewList();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		BaseData.curRepertoireList = MainActivity.list;
		return true;
	}

}
