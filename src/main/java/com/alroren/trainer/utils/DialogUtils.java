/*
 * Builds and shows centered custom dialogs from inflated layouts: a one-message notice and a
 * title/content dialog with cancel and confirm buttons. Callers reach one shared instance through
 * getDialogInstance. Each show call creates a new Dialog and stores it in a field, so that click
 * and touch listeners can dismiss it later. A later call overwrites that field, so a listener from
 * an earlier dialog dismisses whichever dialog was shown most recently.
 */
package com.alroren.trainer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

import com.alroren.trainer.R;

public class DialogUtils {

	/**
	 * Created lazily on the first getDialogInstance call and returned to every later caller.
	 */
	private static DialogUtils dialogUtils;
	private Dialog myDialog;
	/**
	 * Holds the latest notice dialog from either doDialogToast overload.
	 */
	private Dialog dloagToastTitle;

	public static DialogUtils getDialogInstance() {

		if (dialogUtils == null) {
			dialogUtils = new DialogUtils();
		}

		return dialogUtils;
	}

	/**
	 * Shows msg on the title button. Tapping the button, tapping outside or pressing back all
	 * dismiss the dialog, and every dismissal runs dialogCallback.doDismiss, so the callback must
	 * be non-null.
	 */
	public void doDialogToast(Activity activty, String msg,
			final DialogDismissCallback dialogCallback) {

		dloagToastTitle = new Dialog(activty, R.style.Custom_Progress);

		View viewTitle = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialog_title, null);

		dloagToastTitle.setContentView(viewTitle);
		dloagToastTitle.getWindow().setGravity(Gravity.CENTER);

		Button btnTitle = (Button) viewTitle.findViewById(R.id.btnTitle);
		btnTitle.setText(msg);

		// The callback sits on the dismiss listener, not on the button handler, so it runs however
		// the dialog closes.
		dloagToastTitle.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {		
				dialogCallback.doDismiss();
			}
		});

		btnTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dloagToastTitle != null) {
					dloagToastTitle.dismiss();
				}
			}
		});

		dloagToastTitle.setCanceledOnTouchOutside(true);
		dloagToastTitle.setCancelable(true);
		dloagToastTitle.show();

	}

	public void doDialogToast(final Activity activty, String msg) {

		dloagToastTitle = new Dialog(activty, R.style.Custom_Progress);

		View viewTitle = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialog_title, null);

		dloagToastTitle.setContentView(viewTitle);
		dloagToastTitle.getWindow().setGravity(Gravity.CENTER);

		Button btnTitle = (Button) viewTitle.findViewById(R.id.btnTitle);
		btnTitle.setText(msg);

		// Any touch on the content view dismisses the dialog; returning false leaves the event
		// unconsumed, so the button can still receive it.
		viewTitle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (dloagToastTitle != null) {
					dloagToastTitle.dismiss();
				}

				return false;
			}
		});

		dloagToastTitle.setCanceledOnTouchOutside(true);
		dloagToastTitle.setCancelable(true);
		dloagToastTitle.show();

	}

	/**
	 * Cancel only closes the dialog, while confirm closes it and then calls dialogCallback.doSure.
	 * Closing by an outside tap or the back key skips doSure.
	 */
	public void showDialog(Context activty, String title, String content,
			final DialogCallback dialogCallback) {

		myDialog = new Dialog(activty, R.style.Custom_Progress);

		View view = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialog, null);

		myDialog.setContentView(view);
		myDialog.getWindow().setGravity(Gravity.CENTER);

		Button btnTitle = (Button) view.findViewById(R.id.btnTitle);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		Button btnCancle = (Button) view.findViewById(R.id.btnCancle);
		Button btnSure = (Button) view.findViewById(R.id.btnSure);

		btnTitle.setText(title);
		tvContent.setText(content);

		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (myDialog != null) {
					myDialog.dismiss();
				}

				dialogCallback.doSure();
			}
		});

		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setCancelable(true);
		myDialog.show();

	}

	public interface DialogDismissCallback {
		public void doDismiss();
	}

	public interface DialogCallback {
		public void doSure();

		public void doDismiss();
	}
}
