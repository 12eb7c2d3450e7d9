/*
 * Holds one compere record: a numeric id, the name, picture and content strings, and a Bitmap
 * field kept beside them. The getters and setters store whatever they are given, null included.
 */
package com.bellerio.haoting.data.pojo;

import android.graphics.Bitmap;

public class Compere {
	private long id;
	private String name;
	private String pic;
	private String content;
	private Bitmap bitmap;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
}
