/*
 * Empty dialog fragment type with no behaviour of its own.
 */
package com.fentarex.irx.android.groups.gui;

import android.support.v7.app.AppCompatDialogFragment;

public class MyTrustGroup extends AppCompatDialogFragment {

}
