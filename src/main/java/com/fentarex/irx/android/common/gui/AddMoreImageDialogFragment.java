/*
 * Small dialog that sends the user to the device image gallery. Its button starts a pick intent
 * from the hosting activity, so the chosen image is delivered to that activity rather than to this
 * fragment, and then the dialog closes. Each onCreateView stores the fragment in a static field
 * that getInstance returns, so getInstance gives null until a view has been created.
 */
package com.fentarex.irx.android.common.gui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentarex.irx.android.activity.R;

public class AddMoreImageDialogFragment extends AppCompatDialogFragment {

    /**
     * Set in onCreateView and never cleared, so after the dialog is dismissed it still refers to
     * the last fragment shown.
     */
    private static AddMoreImageDialogFragment instance = null;

    public static AddMoreImageDialogFragment getInstance() {
        return instance;
    }

    public static final AddMoreImageDialogFragment newInstance(String sampleText) {
        AddMoreImageDialogFragment f = new AddMoreImageDialogFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View rootView = inflater.inflate(R.layout.irx_dialog_fragment_add_more_image, container, false);
        // The picture goes back to the host (MultipleMediaAdd) as request 104.
        rootView.findViewById(R.id.btn_gallery).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Starting the pick from the activity, not the fragment, lets the activity receive
            // request code 104 unchanged, without fragment routing bits added to it.
            getActivity().startActivityForResult(intent, 104);
            // The dialog has no part in handling the result, so it is closed as soon as the picker
            // is launched.
            dismiss();
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
