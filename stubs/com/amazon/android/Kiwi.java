package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Stand-in for Amazon's DRM library (Kiwi), which no registry serves. It stands for a licence
 * server that always refuses: onCreate shows the 'not licensed' dialog through the activity's own
 * onCreateDialog, and its one button finishes the activity. The other hooks do nothing.
 */
public final class Kiwi {

	/**
	 * The dialog id Kiwi uses with Activity.showDialog.
	 */
	public static final int DIALOG_NOT_LICENSED = 0x4b697769;

	private Kiwi() {
	}

	@SuppressWarnings("deprecation")
	public static void onCreate(Activity activity, boolean checkLicense) {
		// The licence check fails every time.
		activity.showDialog(DIALOG_NOT_LICENSED);
	}

	public static Dialog onCreateDialog(final Activity activity, int id) {
		if (id != DIALOG_NOT_LICENSED) return null;
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("Not licensed")
				.setMessage("This copy of the application is not licensed.")
				.setCancelable(false)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						activity.finish();
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
