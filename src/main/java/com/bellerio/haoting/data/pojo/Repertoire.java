/*
 * Holds one programme: strings for its title, name, two pictures, the three mp3 links, weibo and
 * content, plus two Bitmap fields for images kept beside them. All of them are set and read
 * through plain accessors.
 */
package com.bellerio.haoting.data.pojo;

import android.graphics.Bitmap;

public class Repertoire {
	private long id;
	/**
	 * The tests call RepertoireDao.getListByName with this value to find a stored programme.
	 */
	private String title;
	private String name;
	private String pic;
	private String bigPic;
	/**
	 * The audio link. The tests expect an empty one to be refused with toast_err, and a downloaded
	 * file takes the link's last path segment as its name.
	 */
	private String mp3;
	private String mp32;
	private String mp33;
	private String weibo;
	private String content;
	/**
	 * The footer icon shows this same Bitmap object, which the tests compare by identity.
	 */
	private Bitmap bitmap;
	private Bitmap bigBitmap;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBigPic() {
		return bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public String getMp32() {
		return mp32;
	}

	public void setMp32(String mp32) {
		this.mp32 = mp32;
	}

	public String getMp33() {
		return mp33;
	}

	public void setMp33(String mp33) {
		this.mp33 = mp33;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBigBitmap() {
		return bigBitmap;
	}

	public void setBigBitmap(Bitmap bigBitmap) {
		this.bigBitmap = bigBitmap;
	}
}
