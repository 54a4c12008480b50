/*
 * Presents a menu of group actions as a dialog with four tappable rows, all routed to one onClick
 * that switches on the row's view id. Three of the rows open a further dialog (create a group,
 * apply to trending groups, trusted groups). Each is built fresh and shown with the same theme on
 * this dialog's fragment manager, leaving this menu open underneath. The back arrow and every
 * toolbar menu item close the menu.
 */
package com.fentarex.irx.android.groups.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.irx.android.activity.R;

public class ManageGroup extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Kept as fields only for the click wiring done in onCreateView.
     */
    LinearLayout create_close_layout,apply_tranding_layout,
            manage_your_groups_layput,my_trust_group_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rv = inflater.inflate(R.layout.irx_manage_group, container, false);


        Toolbar toolbar = (Toolbar) rv.findViewById(com.google.android.gms.R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.irx_icon_profile_arrow);
        toolbar.inflateMenu(R.menu.summary_menu);
        mTitle.setText("Manage Group");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                dismiss();
                return true;
            }
        });

        create_close_layout = (LinearLayout) rv.findViewById(R.id.create_close_layout);
        apply_tranding_layout = (LinearLayout) rv.findViewById(R.id.apply_tranding_layout);
        manage_your_groups_layput = (LinearLayout) rv.findViewById(R.id.manage_your_groups_layput);
        my_trust_group_layout = (LinearLayout) rv.findViewById(R.id.my_trust_group_layout);

        create_close_layout.setOnClickListener(this);
        apply_tranding_layout.setOnClickListener(this);
        manage_your_groups_layput.setOnClickListener(this);
        my_trust_group_layout.setOnClickListener(this);


        return rv;

    }


    @Override
    public void onClick(View v) {
        // Rows are told apart by view id, so each row must keep its layout id for its case to
        // fire; an unmatched id falls to default and does nothing.
        int click = v.getId();

        switch (click) {

            case R.id.create_close_layout:
                // No groupId is set here, whereas the trending list sets one before showing
                // CreateGroup.
                CreateGroup creategroup =new CreateGroup();
                // Style 0 is DialogFragment.STYLE_NORMAL; the theme argument applies
                // AppBaseThemeHololight, as for the other two dialogs below.
                creategroup.setStyle(0, R.style.AppBaseThemeHololight);
                creategroup.show(getFragmentManager(), "");
                break;

            case R.id.apply_tranding_layout:
                ApplyTrendingGroups trendingGroups = new ApplyTrendingGroups();
                trendingGroups.setStyle(0, R.style.AppBaseThemeHololight);
                trendingGroups.show(getFragmentManager(), "");
                break;

            case R.id.my_trust_group_layout:
                MyTrustGroup trustgroup =new MyTrustGroup();
                trustgroup.setStyle(0, R.style.AppBaseThemeHololight);
                trustgroup.show(getFragmentManager(), "");
                break;

            default:
                break;

        }


    }


}
