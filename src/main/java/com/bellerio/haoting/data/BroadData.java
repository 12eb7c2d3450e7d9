/*
 * Fixed dotted strings serve as shared keys, so that the code that sends a message and the code
 * that listens for it use the same text. The fields are public static but not final, so any code
 * can reassign one while the app runs. After such a change, the two sides stop matching unless
 * both read the field at the time of use.
 */
package com.bellerio.haoting.data;

public class BroadData {
	/**
	 * MediaService and MediaServiceLoading share the same prefix and differ only after the colon,
	 * so a match has to compare the whole string, not a prefix.
	 */
	public static String MediaService = "com.haixu.haoting.MediaService";
	public static String MediaServiceLoading = "com.haixu.haoting.MediaService:MediaServiceLoading";
	public static String MainActivityProgress = "com.haixu.haoting.MainActivity.progress";
	public static String MainActivityPosition = "com.haixu.haoting.MediaService.position";
	public static String CompereReperAdapter = "com.bellerio.haoting.view.CompereReperAdapter";
	public static String BaseFinish = "com.haixu.haoting.BaseActivity";
	public static String DownNotification = "com.haixu.haoting.down";
	public static String RepertoireGridNewAdapter = "com.haixu.haoting.view.RepertoireNewAdapter";
	public static String WidgetBroad = "com.haixu.haoting.CompereInfoActivity.Widget";
	public static String DialogSpinner = "com.bellerio.haoting.dialog.SpinnerDialog";
	public static String FirstEndReceiver = "com.bellerio.haoting.view.Navigation.FirstEnd";
	public static String SecondEndReceiver = "com.bellerio.haoting.view.Navigation.SecondEnd";
	public static String ThirdEndReceiver = "com.bellerio.haoting.view.Navigation.ThredEnd";
	public static String CollectionReceiver = "com.bellerio.haoting.activity.RepertoireInfoAcitity";
	public static String OkReceiver = "com.bellerio.haoting.activity.RepertoireAcitity.ok";
	public static String DeleteReceiver = "com.bellerio.haoting.activity.RepertoireAcitity.delete";
}
