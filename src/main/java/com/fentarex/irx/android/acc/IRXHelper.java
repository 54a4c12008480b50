/*
 * Stores the Context given to its package-private constructor, nothing more.
 */
package com.fentarex.irx.android.acc;

import android.content.Context;

public class IRXHelper {

	Context context;

	IRXHelper(Context context) {
		this.context = context;
	}
}
