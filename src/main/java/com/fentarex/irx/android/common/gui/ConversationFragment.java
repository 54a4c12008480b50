/*
 * Shows conversations from the app-wide CONVERSATION adapter kept by APP. When a row is tapped,
 * the same ListView switches to the MESSAGE adapter for that row's agent. onResume calls refresh,
 * which fetches the shared adapter again, refreshes it and restores it to the list, so coming back
 * to the screen always shows conversations. addRecord adds incoming records on the list's thread
 * and then recomputes the unread count.
 */
package com.fentarex.irx.android.common.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.ConversationAdapter;
import com.fentarex.irx.android.common.adapter.MessageAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationFragment extends Fragment implements  AdapterView.OnItemClickListener{
    private static ConversationFragment instance = null;

    public static ConversationFragment getInstance() {

        return instance;
    }

    public static final ConversationFragment newInstance(String sampleText) {
        ConversationFragment f = new ConversationFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this ;
        View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);

      listView = (ListView) rootView.findViewById(R.id.conversationlist);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    public void refresh(){
        // The adapter is detached first and then set again, so the list rebinds to the refreshed
        // conversation data even when the same adapter object comes back.
        listView.setAdapter(null);
        adapter = ((ConversationAdapter)APP.getAdapter(APP.MODULE.CONVERSATION.name()));
        adapter.refresh();
        listView.setAdapter(adapter);

    }
    ListView listView;
    ConversationAdapter adapter;
    public void setList(JSONArray list){
    }

    public void addRecord(final JSONObject record){
        // Posting to the ListView runs the update on the UI thread, so callers may be on any
        // thread. listView must exist, so onCreateView has to have run first.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addIRecord(record);
                //Also update the unread conversation count
                APP.unreadConversationCount();
            }
        });

    }


    /**
     * The conversation's messages take the list's place; they are seen now. A message tapped there
     * opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listView.getAdapter() != adapter) return;
        // position indexes the adapter's JSON list directly, so rows must follow that list's
        // order. "unseen" is removed before the unread count is recomputed, so the count already
        // excludes this conversation.
        adapter.getList().optJSONObject(position).remove("unseen");
        APP.unreadConversationCount();
        MessageAdapter messages = (MessageAdapter) APP.getAdapter(APP.MODULE.MESSAGE.name());
        listView.setAdapter(messages);
        // The agent id comes from the ViewHolder that ConversationAdapter stores as the row's tag.
        // It is read from the conversation row that was tapped, before that row is reused.
        messages.setAgentID(((ConversationAdapter.ViewHolder) view.getTag()).id);
    }

}
