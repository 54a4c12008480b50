/*
 * Dialog that lists verified entries passed in as a VerifiedArrayModel under the "array_list"
 * argument. onCreateView unpacks that model, gives its list to IrxAgentVerifiedAdapter and shows
 * it. The OK button or a tap on the outer container closes the dialog. Each created view is
 * published through the static getInstance.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.common.adapter.IrxAgentVerifiedAdapter;
import com.fentarex.irx.android.common.bean.VerifiedArrayModel;
import com.fentarex.irx.android.common.bean.VerifiedModel;

import java.util.ArrayList;

public class IrxAgentVerifiedFargment extends AppCompatDialogFragment {

    private ListView verifiedlistView;
    IrxAgentVerifiedAdapter verifiedadapter;
    private VerifiedModel model;
    private ArrayList<VerifiedModel> itemlist;
    private ArrayList<String > list=new ArrayList<>();
    private static IrxAgentVerifiedFargment instance = null;

    public static IrxAgentVerifiedFargment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //popup animation for the dialog window
        getDialog().getWindow().getAttributes().windowAnimations = R.style.popup_animation;
        instance = this ;
        View rv = inflater.inflate(R.layout.agent_verified_itemlist, container, false);
        verifiedlistView = (ListView) rv.findViewById(R.id.agent_verified);
        rv.findViewById(R.id.verified_ok).setOnClickListener((view) -> {
            IrxAgentVerifiedFargment.this.dismiss();
        });
        rv.findViewById(R.id.rl_verified_vertical_container).setOnClickListener((view) -> IrxAgentVerifiedFargment.this.dismiss());
        // The caller must put the model under "array_list". If it is missing, getParcelable
        // returns null and the call to getVerified below throws.
        final VerifiedArrayModel model = getArguments().getParcelable("array_list");
        verifiedlistView.setAdapter(null);
        // The adapter receives the list held by the unparcelled model, not a separate copy.
        verifiedadapter=new IrxAgentVerifiedAdapter(getActivity(),model.getVerified());
        verifiedlistView.setAdapter(verifiedadapter);
        return rv;
    }
}
