package com.fentarex.irx.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandableListView extends ListView {
	private int old_count = 0;

	public ExpandableListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	private ViewGroup.LayoutParams params;

	// Resizes the list to the full height of its rows whenever the item count changes
	@Override
	protected void onDraw(Canvas canvas) {
	    // Only recalculates when the row count changes, so rows that change height at the same
	    // count leave the height stale.
	    if(getCount() != old_count && (getCount() == 0 || getChildAt(0) != null)) {
	        old_count = getCount();
	        params = getLayoutParams();
	        // Assumes every row has the first visible row's height. Example: 3 rows of 40 with
	        // divider 2 gives 3*(2+40)-2 = 124. An empty list wraps its (empty) content.
	        params.height = old_count > 0 && getCount() > 0 ? (old_count * (getDividerHeight() + getChildAt(0).getHeight()) - getDividerHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;
	        setLayoutParams(params);
	    }
	    super.onDraw(canvas);
	}
	
}
