/*
 * Shows a list dialog that offers a choice. Its rows come from the two int arrays given to the
 * constructor, which are passed to SpinnerDialogAdapter as they are. Tapping a row broadcasts that
 * row's position under BroadData.DialogSpinner through the constructor's context, then cancels the
 * dialog. Whichever receiver is registered for that action acts on the choice.
 */
package com.bellerio.haoting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BroadData;

public class SpinnerDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private View view;
	private Context context;
	private final LayoutInflater layoutInflater;
	private int[] names;
	private int[] nameImages;
	private ListView listView;

	public SpinnerDialog(Context context, int resource,int[] name,int[] nameImages) {
		super(context, resource);
		this.context = context;
		names = name;
		this.nameImages =  nameImages;
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = layoutInflater.inflate(R.layout.dialog_spinner,null);
		setContentView(view);
		
		// findViewById finds the list only because setContentView has just installed the inflated
		// layout.
		listView = (ListView)findViewById(R.id.dialog_list);
		
		SpinnerDialogAdapter spinnerDialogAdapter = new SpinnerDialogAdapter(context,names,nameImages);
		listView.setAdapter(spinnerDialogAdapter);
		// Row taps come back to this dialog's onItemClick.
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void cancel()
	{
		super.cancel();
	}
	
	public void onClick(View v)
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View layout, int position,
			long id) {
		// The position is the adapter index of the tapped row, for example 2 for the third row.
		// Receivers read it under the key "position".
		Intent intent = new Intent(BroadData.DialogSpinner);
		intent.putExtra("position", position);
		context.sendBroadcast(intent);
		// The dialog closes only after the choice has been sent.
		this.cancel();
	}

}
