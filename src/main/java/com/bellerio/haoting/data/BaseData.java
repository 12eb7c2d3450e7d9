/*
 * Static fields hold state that the whole process shares: lists of Compere and Repertoire objects,
 * several index and flag values, and a fixed storage path. The fields are plain and mutable, with
 * no locking. Any code that fills a list on one thread and reads it on another has to order those
 * steps itself.
 */
package com.bellerio.haoting.data;

import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.data.pojo.Repertoire;

import java.util.ArrayList;
import java.util.List;

public class BaseData {
	/**
	 * This path has no leading slash, so used as is it is relative and does not start from the
	 * filesystem root.
	 */
	public static final String rootPath = "sdcard/haoting/";
	/**
	 * Every list starts empty rather than null, so readers can iterate over it before anything has
	 * been loaded.
	 */
	public static List<Compere> compereList = new ArrayList<Compere>();// 主播们
	public static List<Repertoire> lGoodRepertoireList = new ArrayList<Repertoire>();// 最新列表
	public static List<Repertoire> curRepertoireList = new ArrayList<Repertoire>();// 当前列表
	public static List<Repertoire> compereReperList = new ArrayList<Repertoire>();// 主播节目列表
	public static List<Repertoire> lookRepertoireList = new ArrayList<Repertoire>();// 显示节目列表
	public static List<Repertoire> collectionReperList = new ArrayList<Repertoire>();
	public static String time = "";
	public static int total = 0;
	public static int position = 0;
	public static int mPosition = 0;
	public static int lPosition = 0;
	public static String mPath;
	public static boolean clickFlag = false;
	public static boolean openFlag = false;
	public static boolean compereReperFlag = false;
	/**
	 * The value -1 only marks that nothing has been assigned yet; any real value comes from code
	 * elsewhere.
	 */
	public static int networkType = -1;
	public static int mapSort = 0;
}
