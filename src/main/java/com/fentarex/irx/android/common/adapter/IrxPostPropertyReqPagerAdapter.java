/*
 * Supplies the two tabs of a posting screen as fragments that FragmentStatePagerAdapter recreates
 * on demand: a property form at position 0 and a requirement form at position 1. The constructor
 * used decides whether a tab opens a blank form, edits an existing record by id, or is prefilled
 * from a Result object.
 */
package com.fentarex.irx.android.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.fentarex.irx.android.DataClasses.Property_Details_Activity_Data.Result;
import com.fentarex.irx.android.common.gui.IrxPostPropertyFragment;
import com.fentarex.irx.android.common.gui.IrxPostRequirementFragment;

public class IrxPostPropertyReqPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount reports this value, but getItem builds only positions 0 and 1; any other position
     * returns null.
     */
    int mNumOfTabs;
    boolean editFlag;
    String prop_requirementId;
    /**
     * Selects which tab edits prop_requirementId: 0 means the property tab and 1 means the
     * requirement tab.
     */
    int prop_requirement_flag;
    String comingFrom;
    Result result;

    /**
     * This constructor leaves prop_requirementId null, so both tabs open as blank forms.
     */
    public IrxPostPropertyReqPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    public IrxPostPropertyReqPagerAdapter(FragmentManager fm, int NumOfTabs, boolean editFlag, String prop_requirementId, int prop_requirement_flag) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.editFlag=editFlag;
        this.prop_requirement_flag=prop_requirement_flag;
        this.prop_requirementId =prop_requirementId;
        Log.d("Prop/Requirement Id ",""+this.prop_requirementId);
    }

    public IrxPostPropertyReqPagerAdapter(FragmentManager fm, int NumOfTabs, boolean editFlag, String comingFrom,
                                          Result resultObject, int prop_requirement_flag) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.editFlag=editFlag;
        this.prop_requirement_flag=prop_requirement_flag;
        this.comingFrom=comingFrom;
        // Fixing the id at "0" sends tab 0 to the Result-prefill branch whenever comingFrom and
        // resultObject are non-null, while tab 1 stays blank.
        this.prop_requirementId ="0";
        this.result = resultObject;
        Log.d("Prop/Requirement Id ",""+this.prop_requirementId);
    }

    /**
     * Tab 0 edits the property id (flag 0) or is filled from the Result (id "0"), tab 1 edits the
     * requirement id (flag 1); otherwise the tab is a blank form.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (prop_requirementId!=null && !prop_requirementId.equals("0") && prop_requirement_flag==0){
                    // editFlag is passed as the string "true" or "false", with "HOME" as the
                    // origin label.
                    fragment = IrxPostPropertyFragment.newInstance("HOME",""+editFlag,prop_requirementId);
                }else if(prop_requirementId!=null && prop_requirementId.equals("0") && comingFrom!=null && result!=null){
                    fragment = IrxPostPropertyFragment.newInstance(comingFrom,""+editFlag, result);
                }else{
                    fragment = new IrxPostPropertyFragment();
                }
                break;
            case 1 :
                if (prop_requirementId!=null && !prop_requirementId.equals("0") && prop_requirement_flag==1){
                    fragment = IrxPostRequirementFragment.newInstance("HOME",""+editFlag,prop_requirementId);
                }else {
                    fragment = new IrxPostRequirementFragment();
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
