package com.fentarex.irx.android.property.gui;

import android.support.v4.app.Fragment;

/**
 * Page of IRXPropertyPanel; it has no content yet.
 */
public class IRXPropertyPanelSimllerFragment extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public IRXPropertyPanelSimllerFragment() {
    }
}
