package com.fentarex.irx.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Modal message box with an OK button; the constructor shows it at once. Nothing is shown for a
 * missing or finishing activity.
 */
public class IDialogBox {

    private static final String DEFAULT_MESSAGE = "Something went wrong. Please try again.";

    public IDialogBox(Context context, String title, String message) {
        if (context == null) return;
        // A finishing activity can no longer host a window, so nothing is shown for it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        // A null or blank message falls back to DEFAULT_MESSAGE. The title is used as given.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message == null || message.trim().length() == 0 ? DEFAULT_MESSAGE : message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
