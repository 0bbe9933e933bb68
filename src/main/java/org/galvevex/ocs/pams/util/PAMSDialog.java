package org.galvevex.ocs.pams.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * The app's dialogs: one progress dialog at a time, messages and yes/no questions.
 */
public class PAMSDialog {
    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Activity activity, String message) {
        dismissProgressDialog(activity);
        sProgressDialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public static void dismissProgressDialog(Activity activity) {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    /**
     * The listener, which may be null, runs when OK is pressed.
     */
    public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * The listener runs on Yes; No only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Yes", listener)
                .setNegativeButton("No", null)
                .show();
    }
}
