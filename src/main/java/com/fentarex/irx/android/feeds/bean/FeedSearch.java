package com.fentarex.irx.android.feeds.bean;

import com.fentarex.irx.android.common.bean.Search;

/**
 * Search of the news feed; it has no filter fields of its own.
 */
public class FeedSearch extends Search {

    /**
     * Fixed, so a serialized search stays readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
