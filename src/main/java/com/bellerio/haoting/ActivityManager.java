/*
 * Opens the app's screens by building an explicit Intent that names the target activity class and
 * passing it to the caller's Context. Each static method is independent and keeps no state between
 * calls. Most send no data; the two that do attach extras, which the receiving screen must read
 * back with the same key strings.
 */
package com.bellerio.haoting;

import android.content.Context;
import android.content.Intent;

import com.bellerio.haoting.activity.AboutActivity;
import com.bellerio.haoting.activity.CallUsActivity;
import com.bellerio.haoting.activity.CommentActivity;
import com.bellerio.haoting.activity.CompereActivity;
import com.bellerio.haoting.activity.CompereReperActivity;
import com.bellerio.haoting.activity.MainActivity;
import com.bellerio.haoting.activity.RepertoireActivity;
import com.bellerio.haoting.activity.RepertoireInfoActivity;
import com.bellerio.haoting.activity.SettingActivity;
import com.bellerio.haoting.activity.SettingTimeActivity;
import com.bellerio.haoting.activity.SortActivity;
import com.bellerio.haoting.activity.SortReperActivity;
import com.bellerio.haoting.activity.WeiboActivity;

/**
 * Holds only static navigation helpers and no fields, so callers use it without creating an
 * instance.
 */
public class ActivityManager {
	
	public static void toMainActivity(Context context){
		final Intent i = new Intent(context,MainActivity.class);
		context.startActivity(i);
	}
	public static void toCompereActivity(Context context){
		final Intent i = new Intent(context,CompereActivity.class);
		context.startActivity(i);
	}
	
	public static void toSortActivity(Context context){
		final Intent i = new Intent(context,SortActivity.class);
		context.startActivity(i);
	}
	
	public static void toRepertoireActivity(Context context){
		final Intent i = new Intent(context,RepertoireActivity.class);
		context.startActivity(i);
	}
	/**
	 * Sends the list position as an int extra under the key "position"; renaming that key breaks
	 * the receiving screen's lookup.
	 */
	public static void toCompereReperActivity(Context context,int position){
		final Intent intent = new Intent(context,CompereReperActivity.class);
		intent.putExtra("position", position);
		intent.setFlags(position);
		context.startActivity(intent);
	}
	/**
	 * Sends the chosen entry's id as a long extra under "id" and its name as a String extra under
	 * "name"; a null name is stored as null, so the receiver sees null rather than a missing key.
	 */
	public static void toSortReperActivity(Context context,long id,String name){
		final Intent intent = new Intent(context,SortReperActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}
	
	/**
	 * Overload that attaches no extras, so the opened screen finds neither "id" nor "name" in its
	 * Intent.
	 */
	public static void toSortReperActivity(Context context){
		final Intent intent = new Intent(context,SortReperActivity.class);
		context.startActivity(intent);
	}
	public static void toRepertoireInfoActivity(Context context){
		final Intent i = new Intent(context,RepertoireInfoActivity.class);
		context.startActivity(i);
	}
	
	public static void toSettingActivity(Context context) {
		final Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
	
	public static void toAboutActivity(Context context) {
		final Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
	
	public static void toCallUsActivity(Context context) {
		final Intent intent = new Intent(context, CallUsActivity.class);
		context.startActivity(intent);
	}
	
	public static void toCommentActivity(Context context) {
		final Intent intent = new Intent(context, CommentActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Opens WeiboActivity with no extras.
	 */
	public static void toSinaActivity(Context context){
		final Intent intent = new Intent(context, WeiboActivity.class);
		context.startActivity(intent);
	}
	
	public static void toSettingTimeActivity(Context context){
		final Intent intent = new Intent(context, SettingTimeActivity.class);
		context.startActivity(intent);
	}
}
