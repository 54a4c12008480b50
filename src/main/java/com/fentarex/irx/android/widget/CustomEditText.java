/*
 * An EditText that carries a hidden id string alongside the visible value text, plus a default
 * id/value pair to return to. setSelectedIDValue is the one path that updates ids, values and the
 * shown text together and then fires the optional change callback; setDeafultIDValue and reset
 * both go through it. The single-field setters change only their field, without touching the text
 * or firing the callback.
 */
package com.fentarex.irx.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.fentarex.irx.android.activity.R;

public class CustomEditText extends EditText {
    private String selectedIDs, selectedValues, defaultID, defaultValue;
    private OnValueChanged onValueChanged;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        // Passes R.attr.customEditTextStyle as the default style attribute, so inflated instances
        // pick up the theme's style for this widget.
        super(context, attrs, R.attr.customEditTextStyle);
        init();
    }

    /**
     * Unlike the other two constructors, this one does not call init, so the four string fields
     * start as null here.
     */
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        @SuppressLint("ResourceType") TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTheme,
                defStyle, 0);

        a.recycle();
    }

    private void init() {
        selectedIDs = "";
        selectedValues = "";
        defaultID = "";
        defaultValue = "";
    }

    public String getSelectedIDs() {
        return selectedIDs;
    }

    public void setSelectedIDs(String selectedIDs) {
        this.selectedIDs = selectedIDs;
    }

    public String getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(String selectedValues) {
        this.selectedValues = selectedValues;
    }

    public String getDefaultID() {
        return defaultID;
    }

    public void setDefaultID(String defaultID) {
        this.defaultID = defaultID;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Sets the default pair and also applies it as the current selection, firing the callback
     * once.
     */
    public void setDeafultIDValue(String id, String value) {
        setDefaultID(id);
        setDefaultValue(value);
        setSelectedIDValue(id, value);
    }

    public void setSelectedIDValue(String ids, String values) {
        setSelectedIDs(ids);
        setSelectedValues(values);
        // The text shown is the values string; the ids stay only in selectedIDs.
        setText(values);
        if (onValueChanged != null) {
            onValueChanged.onchange(this);
        }
    }

    /**
     * Restores the default pair and fires the callback; with no default set, this clears the text
     * and selection.
     */
    public void reset() {
        setSelectedIDValue(getDefaultID(), getDefaultValue());
    }
    /**
     * Holds one callback; a later call replaces the earlier one.
     */
    public void addOnValueChanged(OnValueChanged o){
    	onValueChanged=o;
    }
    
    public interface OnValueChanged {
    	public void onchange(View o);
	}
}
