/*
 * Hosts the contacts list layout and publishes itself through a static instance set in onCreate,
 * so other code can call getMode without holding a reference. When it is started with the search
 * action, it passes the "query" extra to the list fragment, puts the query in the title and marks
 * itself as a result view. The mode is read again from the launching intent on every resume.
 */
package com.fentarex.irx.android.contact.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fentarex.irx.android.activity.R;

public class ContactsListActivity extends FragmentActivity {

    private boolean isSearchResultView = false;
    private String mode = "sms";
    /**
     * Holds the most recently created activity; each onCreate overwrites it and nothing here
     * clears it.
     */
    private static ContactsListActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);
        if ("android.intent.action.SEARCH".equals(getIntent().getAction())) {
            String searchQuery = getIntent().getStringExtra("query");
            ContactsListFragment mContactsListFragment =
                    (ContactsListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.contact_list);
            mContactsListFragment.setSearchQuery(searchQuery);
            setTitle(getString(R.string.contacts_list_search_results_title, searchQuery));
            isSearchResultView = true;

        }
    }

    public static ContactsListActivity getInstance(){
        return instance;
    }

    @Override
    protected void onResume() {
        // The "Mode" extra wins; when that key is absent the mode falls back to "sms".
        mode = getIntent().getExtras().getString("Mode", "sms");
        super.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        // A results screen turns down further search requests; any other screen leaves the
        // decision to the default handling.
        return !isSearchResultView && super.onSearchRequested();
    }

    public String getMode(){
        return mode;
    }
}
