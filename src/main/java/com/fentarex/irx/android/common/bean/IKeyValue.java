package com.fentarex.irx.android.common.bean;

/**
 * A key with its display value, e.g. one cell of an IRangeBox.
 */
public interface IKeyValue {

    /**
     * The identifying key; getValue is the text shown for it.
     */
    String getKey();

    String getValue();
}
