/*
 * An implementer supplies an icon resource id per index and a page count.
 */
package com.fentarex.irx.android.widget;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
    
}
