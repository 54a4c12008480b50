package com.fentarex.irx.android.property.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * "Details" tab of PropertyPanel: shows the record's HTML description. Once its view exists it
 * registers with the panel, which pushes the HTML it already holds.
 */
public class TabDetailFragment extends Fragment {

    private TextView detailText;

    public TabDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp in pixels, e.g. 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        ScrollView scrollView = new ScrollView(getActivity());
        detailText = new TextView(getActivity());
        detailText.setPadding(padding, padding, padding, padding);
        scrollView.addView(detailText);
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registering here, after onCreateView, means detailText exists when the panel pushes its
        // HTML. The hosting activity must be a PropertyPanel, or the cast throws.
        super.onActivityCreated(savedInstanceState);
        ((PropertyPanel) getActivity()).setDetailFragment(this);
    }

    /**
     * The html is null while the record has not arrived yet; the text is then left empty.
     */
    public void setHTML(String html) {
        detailText.setText(html == null ? "" : Html.fromHtml(html));
    }
}
