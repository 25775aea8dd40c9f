/*
 * Shows a non-cancelable dialog whose content is replaced by a custom layout with cancel and retry
 * buttons. Both buttons dismiss the dialog and null the stored reference. Retry also posts
 * EcRetryVideoLoadingEvent. Two builder helpers attach standard buttons with the same retry post,
 * or with an activity finish.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.events.EcRetryVideoLoadingEvent;

import de.greenrobot.event.EventBus;

public class EcErrorVideoLoadingDialogFragment extends EcBaseDialogFragment {

	private View view;
	private AlertDialog customDialog;
	Button btn_cancel;
	Button btn_try;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder agreementDialog = new AlertDialog.Builder(getActivity());

		agreementDialog.create();
		agreementDialog.setCancelable(false);

		// show() creates and displays the dialog, so setContentView below swaps its content after
		// it is on screen.
		customDialog = agreementDialog.show();

		LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.dialog_try_long_loading, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		customDialog.setContentView(view);
		
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_try = (Button) view.findViewById(R.id.btn_try);
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is nulled after the first dismiss, so a repeated tap does nothing.
				if(customDialog!=null){
					customDialog.dismiss();
					customDialog = null;
				}	
			}
		});

		btn_try.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(customDialog!=null){
					customDialog.dismiss();
					customDialog = null;
				}	
				// The retry event is posted even if the dialog was already dismissed.
				EventBus.getDefault().post(new EcRetryVideoLoadingEvent());
			}
		});
		return customDialog;
	}
	
	protected void setPositiveButton(AlertDialog.Builder dialogBuilder, int stringResource) {
		dialogBuilder.setPositiveButton(stringResource, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EventBus.getDefault().post(new EcRetryVideoLoadingEvent());
			}
		});
	}

	protected void setNegativeButton(AlertDialog.Builder dialogBuilder, int textRes) {
		dialogBuilder.setNegativeButton(textRes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishes the host activity as well as closing the dialog.
				getActivity().finish();
			}
		});
	}
}
