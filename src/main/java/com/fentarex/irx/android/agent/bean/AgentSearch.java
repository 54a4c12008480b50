/*
 * Agent list search: the price-bounded FilterSearch plus a property filter condition that enters
 * the request parameters only while some filter is applied.
 */
package com.fentarex.irx.android.agent.bean;

import com.fentarex.irx.android.common.bean.FilterSearch;
import com.fentarex.irx.android.constants.IRXResponseParams;

import java.util.Hashtable;

/**
 * Agent list search with the fields of the agent filter dialog, which filters agents by their
 * properties.
 */
public class AgentSearch extends FilterSearch {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and is sent under IRXResponseParams.propertyFilterCond.
     */
    private String properyFilterCondition = "";

    public AgentSearch() {
        super(IRXResponseParams.minPrice, IRXResponseParams.maxPrice);
    }

    public String getProperyFilterCondition() {
        return properyFilterCondition;
    }

    public void setProperyFilterCondition(String properyFilterCondition) {
        this.properyFilterCondition = properyFilterCondition;
    }

    @Override
    public Hashtable<String, String> getParams() {
        Hashtable<String, String> params = super.getParams();
        // With no filter applied (counter 0), the condition is left out even if a value was set.
        if (getFilterCounter() != 0) {
            putFilter(params, IRXResponseParams.propertyFilterCond, properyFilterCondition);
        }
        return params;
    }
}
