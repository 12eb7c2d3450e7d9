/*
 * Shows the dialog_loading layout using the style resource handed to Dialog. The inflater is taken
 * from the constructor's context, but the view is inflated only in onCreate, which Dialog runs
 * when the dialog is first shown.
 */
package com.bellerio.haoting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bellerio.haoting.R;

public class LoadingDialog extends Dialog{
	
	
	private View view;
	private Context context;
	private final LayoutInflater layoutInflater;

	public LoadingDialog(Context context,int resource) {
		super(context,resource);
		this.context = context;
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = layoutInflater.inflate(R.layout.dialog_loading,null);
		setContentView(view);
	}
	
	@Override
	public void cancel()
	{
		super.cancel();
	}

}
