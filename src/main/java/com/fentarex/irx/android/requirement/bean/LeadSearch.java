package com.fentarex.irx.android.requirement.bean;

import com.fentarex.irx.android.common.bean.FilterSearch;
import com.fentarex.irx.android.constants.IRXResponseParams;

/**
 * Requirement (lead) list search with the fields of the requirement filter dialog.
 */
public class LeadSearch extends FilterSearch {

    private static final long serialVersionUID = 1L;

    public LeadSearch() {
        // Hands FilterSearch the response param names of the budget range.
        super(IRXResponseParams.minbudget, IRXResponseParams.maxbudget);
    }
}
