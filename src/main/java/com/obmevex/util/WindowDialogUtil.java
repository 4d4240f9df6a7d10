/*
 * Builds and shows the app's dialogs and hands them back to the caller, who keeps the reference to
 * dismiss them or to find the prompt's buttons and set their click listeners.
 */
package com.obmevex.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.obmevex.therm.R;

/**
 * The app's window dialogs: the loading and uploading dialogs shown while the server answers, and
 * a prompt with a message and two labelled buttons whose clicks the caller handles.
 */
public class WindowDialogUtil {

	public static ProgressDialog showLoadingDialog(Activity activity) {
		return showDialog(activity, R.layout.layout_dialog_style);
	}

	public static ProgressDialog showUploadLoadingDialog(Activity activity) {
		return showDialog(activity, R.layout.layout_upload_dialog_style);
	}

	private static ProgressDialog showDialog(Activity activity, int layout) {
		ProgressDialog dialog = new ProgressDialog(activity, R.style.loading_dialog);
		// Back cannot dismiss it; only dismissLoadingDialog or the caller closes it.
		dialog.setCancelable(false);
		dialog.show();
		// The layout is set after show, since showing a ProgressDialog builds its own content,
		// which would replace one set earlier.
		dialog.setContentView(layout);
		return dialog;
	}

	public static void dismissLoadingDialog(Activity activity, Dialog dialog) {
		// Does nothing for a null or already hidden dialog, so it can be called more than once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static Dialog showPromptTwoBtnDialog(Activity activity, String msg, String left, String right) {
		Dialog dialog = new Dialog(activity, R.style.selectorSureDialog);
		dialog.setContentView(R.layout.prompt_button1_button2_dialog);
		((TextView) dialog.findViewById(R.id.alert_dialog_tv_msg)).setText(msg);
		((TextView) dialog.findViewById(R.id.alert_dialog_tv_btnleft)).setText(left);
		((TextView) dialog.findViewById(R.id.alert_dialog_tv_btnright)).setText(right);
		dialog.show();
		return dialog;
	}
}
