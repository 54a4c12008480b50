/*
 * A horizontal strip has one equal-width cell per integer from mMin to mMax, or one cell per
 * IKeyValue entry, and taps on the cells build one contiguous selected range of cell ids held in
 * min and max. Each init creates the cells and click handlers, but the cells are added to the
 * layout only in onLayout once the strip has a size. refresh tidies the range, colours the cells
 * and notifies OnValueChangeListener, and reset, setFactor and setKeyValues relabel the cells and
 * clear the range.
 */
package com.fentarex.irx.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.common.bean.IKeyValue;
import com.fentarex.utils.ICPLUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IRangeBox extends LinearLayout {

	private OnValueChangeListener OnValueChangeListener;
	private IKeyValue[] keyValue;
	/**
	 * One LayoutParams object is shared by every cell, so the margin set in onLayout's loop ends
	 * up on all of them.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	private Map<Integer, TextView> itemMap = new LinkedHashMap<Integer, TextView>();
	private Set<Integer> allIdSet = new HashSet<Integer>();
	/**
	 * mMin and mMax are the numeric label bounds and factor multiplies each label; min and max are
	 * the selected cell ids, with -1 meaning none.
	 */
	private int mMin = 0, mMax =0, min = -1, max = -1, factor = 1;
	private Context context;
	private int pWidth = 0, cWidth = 0;

	public IRangeBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public IRangeBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public IRangeBox(Context context) {
		super(context);
		this.context = context;
	}

	public void init(int mMin, int mMax) {
		init(mMin, mMax, 1);
	}
	
	/**
	 * Cell ids run from mMin to mMax. For example init(0, 5, 10) labels the cells 0, 10, 20, 30,
	 * 40 and "50+".
	 */
	public void init(int mMin, int mMax, int factor) {
		this.mMin = mMin;
		this.mMax = mMax;
		this.factor = factor;
		params.gravity = Gravity.CENTER;
		for (int i = mMin; i <= mMax; i++) {
			final int key = i;
			TextView textView = new TextView(context);
			textView.setId(key);
			if(i==mMax) textView.setText(String.valueOf(factor*key)+"+");
			else textView.setText(String.valueOf(factor*key));
			this.itemMap.put(key, textView);
			this.allIdSet.add(key);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The first tap selects one cell. With range 2..6, tapping 3 gives 4..6, since
					// 3 lies nearer min; tapping 5 gives 2..4; and tapping 8 extends the range to
					// 2..8.
					if (min == -1 || max == -1){
						min = max = key;
					}else{
						// inside the range: shrink from the nearer end; outside: extend
						if (ICPLUtils.inBetween(max, min, key)){
							if ((max - key) > (key - min)){
								min = key + 1;
							}else{
								max = key - 1;
							}
						}else{
							if (key < min) min = key;
							if (key > max) max = key;
						}
					}
					refresh();
				}
			});
		}
	}

	/**
	 * Cell ids here are the array indexes 0 to length-1, labelled with each entry's value.
	 */
	public void init(IKeyValue[] keyValue) {
		this.keyValue = keyValue;
		params.gravity = Gravity.CENTER;
		for (int i = 0; i < keyValue.length; i++) {
			final int key = i;
			TextView textView = new TextView(context);
			textView.setId(key);
			textView.setText(keyValue[key].getValue());
			this.itemMap.put(key, textView);
			this.allIdSet.add(key);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (min == -1 || max == -1){
						min = max = key;
					}else{
						if (ICPLUtils.inBetween(max, min, key)){
							if ((max - key) > (key - min)){
								min = key + 1;
							}else{
								max = key - 1;
							}
						}else{
							if (key < min) min = key;
							if (key > max) max = key;
						}
					}
					refresh();
				}
			});
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed && itemMap.size()>0){
			// Cells are re-added when the bounds change.
			this.removeAllViews();
			pWidth = this.getWidth();
			// For example, a width of 600 over 6 cells gives 100 per cell, and any remainder from
			// the division stays unused.
			cWidth = pWidth/itemMap.size();
			for(Map.Entry<Integer, TextView> entry : itemMap.entrySet()) {
				
				TextView textView = entry.getValue();
				textView.setWidth(cWidth);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				this.addView(textView);
				params.setMargins(1, 0, 0, 0);
			}
			refresh();
		}
	}
	
	public void refresh() {
		// A reversed range clears the selection, and a range with only one end set gets the other
		// end copied from it; for example setMin(3) with nothing selected gives 3..3.
		if(max<min) {
			min = -1;
			max = -1;
		}
		if(max==-1 && min!=-1) max = min;
		else if(max!=-1 && min==-1) min = max; 
		
		for (int id : allIdSet) {
			TextView textView = itemMap.get(id);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setBackgroundColor(getResources().getColor(R.color.iob_unselected));
		}

		System.out.println(min+" "+max);
		// Ids in the range that have no cell are skipped, which also covers the -1 of an empty
		// range.
		for (int i = min; i <= max; i++) {
			TextView textView = itemMap.get(i);
			if (textView != null) {
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundColor(getResources().getColor(R.color.blue));
			}
				
		}

		if (OnValueChangeListener != null)
			OnValueChangeListener.onChange(IRangeBox.this);
	}
	
	public interface OnValueChangeListener {
		void onChange(IRangeBox source);
	}

	public OnValueChangeListener getOnValueChangeListener() {
		return OnValueChangeListener;
	}

	public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
		OnValueChangeListener = onValueChangeListener;
	}

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		// Relabels and clears the range only when the factor really changes.
		if(this.factor != factor) {
			this.factor = factor;
			reset();
		}
	}
	
	/**
	 * Relabels existing cells by index, so cells 0 to length-1 must already exist from
	 * init(IKeyValue[]).
	 */
	public void setKeyValues(IKeyValue[] keyValue) {
		this.keyValue = keyValue;
		reset();
	}
	
	public void reset() {
		
		// A non-null keyValue chooses the index labels; otherwise the numeric labels are rebuilt
		// with the current factor.
		if(keyValue!=null)
			for(int i=0; i<keyValue.length; i++) {
				TextView textView = itemMap.get(i);
				textView.setText(keyValue[i].getValue());
			}
		else
			for(int i=mMin; i<=mMax; i++) {
				TextView textView = itemMap.get(i);
				if(i==mMax) textView.setText(String.valueOf(factor*i)+"+");
				else textView.setText(String.valueOf(factor*i));
			}
		
		max = -1;
		min = -1;
		refresh();
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
		this.refresh();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		this.refresh();
	}
	
	
}
