/*
 * Shows the device's contacts in a list fed by a CursorLoader through a SimpleCursorAdapter. Each
 * onResume reads the mode from the ContactsListActivity instance; when it differs from loadedMode,
 * it rebuilds the adapter for that mode's columns and reloads. loadedMode also picks the content
 * URIs and the value column. Loading first checks READ_CONTACTS, asks for it if missing, and
 * starts the loader when it is granted. A tap reads the row's name and value and sends an
 * invitation through IProcess, then shows a dialog with the outcome.
 */
package com.fentarex.irx.android.contact.gui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.volley.IProcess;
import com.fentarex.irx.android.widget.IDialogBox;

/**
 * Lists the phone's contacts for ContactsListActivity: phone numbers in "sms" mode, e-mail
 * addresses in "email" mode. Tapping a row invites that number or address with the activity's
 * mode as the parameter name.
 */
public class ContactsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * The loader id and the permission request code share the value 1 but belong to separate
     * namespaces.
     */
    private static final int CONTACTS_LOADER = 1;
    private static final int REQUEST_READ_CONTACTS = 1;
    /**
     * Compared ignoring case; every other mode, "sms" included, lists phone numbers.
     */
    private static final String EMAIL_MODE = "email";

    private ListView listView;
    private SimpleCursorAdapter adapter;
    private String searchQuery;
    // Mode the list was last loaded for; null until the first onResume.
    private String loadedMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.contacts_list);
        listView.setEmptyView(view.findViewById(R.id.contacts_empty));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity reads its mode in its own onResume, which runs before this one.
        String mode = ContactsListActivity.getInstance().getMode();
        // On the first resume loadedMode is null, so the list always loads; resuming in the same
        // mode keeps the current adapter and rows.
        if (!mode.equals(loadedMode)) {
            loadedMode = mode;
            // A new adapter is needed because the second column depends on the mode; it has no
            // cursor until the loader delivers one.
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                    new String[]{Phone.DISPLAY_NAME, getValueColumn()},
                    new int[]{android.R.id.text1, android.R.id.text2}, 0);
            listView.setAdapter(adapter);
            loadContacts();
        }
    }

    /**
     * Shows only the contacts matching the query. Before the first load the query is kept and used
     * by it.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
        // Before the first onResume there is no adapter yet, so the query is only stored and the
        // first load applies it.
        if (loadedMode != null) {
            loadContacts();
        }
    }

    private void loadContacts() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // Uses restartLoader rather than initLoader so that a changed query or mode builds a
            // new loader instead of reusing the old one.
            getLoaderManager().restartLoader(CONTACTS_LOADER, null, this);
        } else {
            // Uses the fragment's own request so the answer comes to onRequestPermissionsResult
            // here; if it is denied nothing loads and the empty view stays.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().restartLoader(CONTACTS_LOADER, null, this);
        }
    }

    private boolean isEmailMode() {
        return EMAIL_MODE.equalsIgnoreCase(loadedMode);
    }

    private String getValueColumn() {
        return isEmailMode() ? Email.ADDRESS : Phone.NUMBER;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // A null or empty query lists everything; otherwise the encoded query is appended to the
        // filter URI.
        if (TextUtils.isEmpty(searchQuery)) {
            uri = isEmailMode() ? Email.CONTENT_URI : Phone.CONTENT_URI;
        } else {
            uri = Uri.withAppendedPath(isEmailMode() ? Email.CONTENT_FILTER_URI : Phone.CONTENT_FILTER_URI,
                    Uri.encode(searchQuery));
        }
        // The _ID column is included because a cursor adapter needs it.
        String[] projection = {Phone._ID, Phone.DISPLAY_NAME, getValueColumn()};
        // Rows are sorted by display name with localized collation.
        return new CursorLoader(getActivity(), uri, projection, null, null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader keeps ownership of the cursors, so the old one is swapped out, not closed
        // here.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // Rows map one-to-one to list positions, so the tapped position is the cursor row.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        String value = cursor.getString(cursor.getColumnIndex(getValueColumn()));

        // Taken now, since the answer may come after this fragment has left its activity.
        final Activity activity = getActivity();
        final String sentMessage = getString(R.string.contacts_invitation_sent, name);
        // The activity's current mode is sent as the parameter name and the tapped number or
        // address as its value.
        IProcess.inviteAgents(response -> new IDialogBox(activity, "IRX", sentMessage),
                error -> new IDialogBox(activity, "IRX", error.getMessage()),
                ContactsListActivity.getInstance().getMode(), value);
    }
}
