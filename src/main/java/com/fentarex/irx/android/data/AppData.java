/*
 * A process-wide static cache keyed by module name that holds per-module record totals, search
 * settings and loaded record lists. getTotal and getSearch never return null: a missing total
 * reads as 0, and a missing search is built fresh as a module-specific subclass. reset swaps in
 * empty maps but leaves loading, keywords and isCityDropped as they are.
 */
package com.fentarex.irx.android.data;

import com.fentarex.irx.android.agent.bean.AgentSearch;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.app.APP.MODULE;
import com.fentarex.irx.android.common.bean.IRecord;
import com.fentarex.irx.android.common.bean.Search;
import com.fentarex.irx.android.feeds.bean.FeedSearch;
import com.fentarex.irx.android.groups.gui.GroupSearch;
import com.fentarex.irx.android.property.bean.PropertySearch;
import com.fentarex.irx.android.requirement.bean.LeadSearch;

import java.util.ArrayList;
import java.util.HashMap;

public class AppData {

	public static HashMap<MODULE, Integer> recordTotal = new HashMap<APP.MODULE, Integer>();
	public static HashMap<String, Search> searchMap = new HashMap<String, Search>();
	public static HashMap<String, ArrayList<IRecord>> recordListMap = new HashMap<String, ArrayList<IRecord>>();
	public static boolean loading = false;
	public static String keywords = "";
	public static String isCityDropped = "";

	public static Integer getTotal(MODULE key) {

		Integer total = recordTotal.get(key);
		if (total == null) {
			total = 0;
		}
		return total;
	}

	public static void reset() {

		recordTotal = new HashMap<APP.MODULE, Integer>();
		searchMap = new HashMap<String, Search>();
		recordListMap = new HashMap<String, ArrayList<IRecord>>();
	}

	public static void setTotal(MODULE key, Integer total) {

		// Storing a total counts as the end of a load, so it also clears the shared loading flag.
		loading = false;
		recordTotal.put(key, total);
	}

	public static Search getSearch(String key) {

		Search search = null;

		if (searchMap != null)
			search = searchMap.get(key);

		// A freshly built Search is not put into searchMap, so callers must call setSearch to keep
		// their changes, as the feed comment code does after it moves the start offset.
		if (search == null) {
			search = new Search();
			search.setLimit(15);
			// These checks are not exclusive and run in order, so the last match wins; for
			// example, a key containing both "PROPERTY" and "REQUIREMENT" ends up as a LeadSearch.
			// A key that matches none of them keeps the plain Search with a limit of 15.
			if (key.equals(MODULE.AGENT.name())
					|| key.equals(MODULE.NETWORK.name())
					|| key.equals(MODULE.GROUPAGENT.name())
				    || key.equals(MODULE.ADD_GROUP.name())) {
				search = new AgentSearch();
			}
            // Because contains is used, any key with "PROPERTY" anywhere in it matches here, not
            // only the exact constant name.
            if (key.contains(MODULE.PROPERTY.name()) || key.equals(MODULE.FAV_PROPERTY.name())
                    || key.equals(MODULE.MATCH_PROPERTY.name())
                    || key.equals(MODULE.MATCH_LEAD_PROPERTY.name())) {
				search = new PropertySearch();
			}
            if (key.contains(MODULE.REQUIREMENT.name()) || key.equals(MODULE.FAV_REQUIREMENT.name())
                    || key.equals(MODULE.MATCH_REQUIREMENT.name())
                    || key.equals(MODULE.MATCH_LEAD_REQUIREMENT.name())) {
				search = new LeadSearch();
			}
            if (key.contains(MODULE.TRENDINGGROUP.name()) || key.equals(MODULE.MYGRPOOUP.name())) {
                search = new GroupSearch();
            }
            if (key.equals(MODULE.NEWS_FEED.name())) {
                search = new FeedSearch();
            }
		}
		return search;
	}

	public static void setSearch(String key, Search search) {
		searchMap.put(key, search);
	}

	public static ArrayList<IRecord> getRecordList(String key) {

		ArrayList<IRecord> recordList = recordListMap.get(key);
		// A missing key gets a new empty list that is not stored, so adding to it changes nothing
		// in recordListMap.
		if (recordList == null) {
			recordList = new ArrayList<IRecord>();
		}
		return recordList;
	}

	public static void setRecordList(String key, ArrayList<IRecord> recordList) {
		recordListMap.put(key, recordList);
	}

}
