/*
 * Declares an empty public class that has no fields or methods.
 */
package com.fentarex.irx.android.utils;

public class IDES {
}
