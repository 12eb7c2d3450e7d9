/*
 * Holds the image view of one grid cell, filled by the grid adapter's getView.
 */
package com.bellerio.haoting.view;

import android.widget.ImageView;

public class RepertoireHolder {
	public ImageView imageView;
}
