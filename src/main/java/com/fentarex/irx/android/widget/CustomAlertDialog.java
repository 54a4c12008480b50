/*
 * Builds and shows the app's modal dialogs from one static entry point, choosing layout and button
 * behaviour by an integer dialog id. Confirm-style dialogs report taps through a single static
 * listener, so the most recent setOnDialogClickListener call decides who receives every dialog's
 * Yes/No events. The two update dialogs instead log an analytics event, clear their public
 * visibility flag and open the store listing for the app's package. The "later" variant also saves
 * the current time in shared preferences.
 */
package com.fentarex.irx.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.MainActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.sharedprefs.IRXSharedPreferences;
import com.fentarex.irx.android.utils.AnalyticsHelper;
import com.fentarex.irx.android.utils.IRXUtils;

/**
 * Holds only static state; an instance exists just to call setOnDialogClickListener, the one
 * instance method.
 */
public class CustomAlertDialog {
    /**
     * Ids passed to showDialog. Only USER_NOT_EXIST_DIALOG and the two PLAY_STORE ids get their
     * own dialogs; every other value, NO_INTERNET and the MARSHMALLOW ids included, gets the
     * generic Confirm dialog.
     */
    public static final int USER_NOT_EXIST_DIALOG = 100;
    public static final int NO_INTERNET = 0;
    public static final int MARSHMALLOW_PERMISSION_DIALOG = 101;
    public static final int MARSHMALLOW_CALL_PHONE_PERMISSION_DIALOG = 102;
    public static final int MARSHMALLOW_STORAGE_PERMISSION_DIALOG = 103;
    public static final int MARSHMALLOW_READ_CONTACTS_PERMISSION_DIALOG = 104;
    public static final int PLAY_STORE_LATER_DIALOG=1001;
    public static final int PLAY_STORE_FORCE_DIALOG=1000;

    private static Dialog mApiHitDialog;
    private static AnimationDrawable mAnimationDrawable;
    private static ImageView mProgressBar;
    /**
     * Shared by every dialog that reports taps. It is read at tap time, not when the dialog is
     * shown, so replacing it while a dialog is open redirects that dialog's events.
     */
    private static OnDialogClickListener OnDialogClickListener;
    /**
     * Cleared by the update dialogs' button handlers; nothing in this class sets them to true.
     */
    public static boolean PLAY_STORE_LATER_DIALOG_VISIBLE=false;
    public static boolean PLAY_STORE_FORCE_DIALOG_VISIBLE=false;

    public static int CONSUMED_API_COUNT = 0;

    /**
     * Shows the dialog for dialogId with msg as its body. For the update ids a null or empty msg
     * falls back to built-in text. Any exception thrown while building or showing is printed and
     * swallowed, so the caller cannot tell whether a dialog appeared.
     */
    public static void showDialog(final Context context, String msg, final int dialogId) {
        try {
            switch (dialogId) {
                case USER_NOT_EXIST_DIALOG:
                    // The cast requires context to be an IRXBaseActivity. Any other Context throws
                    // ClassCastException, which the outer catch swallows, so no dialog is shown.
                    final Dialog dialog = new Dialog(((IRXBaseActivity) context), R.style.Theme_Almost_full_transparent);
                    dialog.setContentView(R.layout.facebook_signup_confirmation_dialog_header);
                    TextView signup_name = (TextView) dialog.findViewById(R.id.message);
                    signup_name.setText(msg);
                    Button ok_btn = (Button) dialog.findViewById(R.id.ok);
                    ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs later at tap time, outside showDialog's try block, so a
                            // listener must be set before the user taps; the listener is notified
                            // before the dialog is dismissed.
                            getOnDialogClickListener().dialogYesBtnClicked(dialogId);
                            dialog.dismiss();
                        }
                    });
                    Button no_btn = (Button) dialog.findViewById(R.id.cancel);
                    no_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getOnDialogClickListener().dialogNoBtnClicked(dialogId);
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so Back or an outside touch cannot close it; only the two
                    // buttons can.
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                // One neutral button and no cancel, so the only way out of this dialog is towards
                // the store.
                case PLAY_STORE_FORCE_DIALOG :
                    AlertDialog.Builder forceBuilder = new AlertDialog.Builder(context);
                    forceBuilder.setTitle("UPDATE");
                    forceBuilder.setMessage(TextUtils.isEmpty(msg) ? "The app version that you are currently using is no longer supported. Please download the latest version to continue using the IRX app." : msg);
                    forceBuilder.setCancelable(false);
                    forceBuilder.setNeutralButton("UPDATE", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            AnalyticsHelper.logEvent(MainActivity.class.getSimpleName(), "CTA", "CTA App Updated", APP.MOBILE);

                            IRXBaseActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IRXBaseActivity.getInstance().stopSppiner();
                                    PLAY_STORE_FORCE_DIALOG_VISIBLE=false;
                                    dialog.dismiss();
                                    String appPackage="";
                                    if(IRXUtils.getPackageName(APP.getContext())!=null){
                                        appPackage=IRXUtils.getPackageName(APP.getContext());
                                    }
                                    try {
                                        final String appPackageName = appPackage;
                                        String uri="market://details?id=" + appPackageName;
                                        IRXBaseActivity.getInstance().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        String uri=("http://play.google.com/store/apps/details?id=" + appPackage);
                                        IRXBaseActivity.getInstance().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
                                    }
                                }
                            });

                        }
                    });
                    AlertDialog forceDialog = forceBuilder.create();
                    forceDialog.show();
                    break;
                // Non-cancelable two-button prompt. Both buttons save the current time under
                // app_update_later_time, so either answer records when the prompt was handled.
                case PLAY_STORE_LATER_DIALOG:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle("UPDATE");
                    alertDialog.setMessage(TextUtils.isEmpty(msg) ? "A new version of the app is available on PlayStore. Please download the latest version for the new features added." : msg);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            AnalyticsHelper.logEvent(MainActivity.class.getSimpleName(), "CTA", "CTA App Updated",APP.MOBILE);

                            IRXBaseActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Written before leaving for the store, under the same key the
                                    // LATER button writes.
                                    IRXSharedPreferences.putLong("app_update_later_time",System.currentTimeMillis(),APP.getContext());
                                    IRXBaseActivity.getInstance().stopSppiner();
                                    PLAY_STORE_LATER_DIALOG_VISIBLE=false;
                                    dialog.dismiss();
                                    String appPackage="";
                                    if(IRXUtils.getPackageName(APP.getContext())!=null){
                                        appPackage=IRXUtils.getPackageName(APP.getContext());
                                    }
                                    try {
                                        final String appPackageName = appPackage;
                                        String uri="market://details?id=" + appPackageName;
                                        IRXBaseActivity.getInstance().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        String uri=("http://play.google.com/store/apps/details?id=" + appPackage);

                                        IRXBaseActivity.getInstance().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
                                    }
                                }
                            });

                        }
                    });
                    // Closes without opening the store, but still logs a cancel event, stores the
                    // time and clears PLAY_STORE_LATER_DIALOG_VISIBLE.
                    alertDialog.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            AnalyticsHelper.logEvent(MainActivity.class.getSimpleName(), "CTA", "CTA App Update Cancelled", APP.MOBILE);
                            IRXSharedPreferences.putLong("app_update_later_time",System.currentTimeMillis(),APP.getContext());
                            IRXBaseActivity.getInstance().stopSppiner();
                            PLAY_STORE_LATER_DIALOG_VISIBLE=false;
                            dialog.dismiss();
                        }
                    });
                    AlertDialog updateDialog = alertDialog.create();
                    updateDialog.show();
                    break;
                // Generic Confirm dialog. Unlike the others it stays cancelable by the builder
                // default, and cancelling it with Back or an outside touch calls neither listener
                // method.
                default:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Confirm");
                    builder.setMessage(msg);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // AlertDialog buttons dismiss the dialog themselves, so only the
                            // listener call is needed here.
                            getOnDialogClickListener().dialogYesBtnClicked(dialogId);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            getOnDialogClickListener().dialogNoBtnClicked(dialogId);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until setOnDialogClickListener has been called.
     */
    public static OnDialogClickListener getOnDialogClickListener() {
        return OnDialogClickListener;
    }

    /**
     * An instance method writing the static field, so a call on any instance replaces the listener
     * for all dialogs; passing null removes it.
     */
    public void setOnDialogClickListener(OnDialogClickListener mOnDialogClickListener) {
        OnDialogClickListener = mOnDialogClickListener;
    }

    /**
     * Both methods receive the dialogId that was given to showDialog, so one listener can tell the
     * dialogs apart.
     */
    public interface OnDialogClickListener {
        void dialogYesBtnClicked(int dialogId);

        void dialogNoBtnClicked(int dialogId);
    }
}
