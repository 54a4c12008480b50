package com.fentarex.irx.android.property.bean;

import com.fentarex.irx.android.common.bean.FilterSearch;
import com.fentarex.irx.android.constants.IRXResponseParams;

/**
 * Property list search with the fields of the property filter dialog.
 */
public class PropertySearch extends FilterSearch {

    private static final long serialVersionUID = 1L;

    public PropertySearch() {
        // Hands FilterSearch the response param names of the price range.
        super(IRXResponseParams.minPrice, IRXResponseParams.maxPrice);
    }
}
