/*
 * Shows an agent's projects in a ListView. onCreateView only inflates the layout, keeps the
 * ListView and records the static instance. setList must be called afterwards: it attaches the
 * shared AGENT_PROJECT adapter from APP, gives it the JSON array and registers this fragment for
 * item and image clicks. Every click callback here is empty; only network errors produce a visible
 * result, as a dialog.
 */
package com.fentarex.irx.android.agent.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentarex.irx.android.activity.IRXBaseActivity;
import com.fentarex.irx.android.activity.R;
import com.fentarex.irx.android.agent.adapter.AgentProjectAdapter;
import com.fentarex.irx.android.app.APP;
import com.fentarex.irx.android.common.adapter.IRecordAdapter;
import com.fentarex.irx.android.widget.IDialogBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentProjectFragment extends Fragment  implements
        AdapterView.OnItemClickListener, IRecordAdapter.OnImgClickListener , Response.Listener<JSONObject>, Response.ErrorListener{
    /**
     * Assigned in onCreateView; getInstance returns null until a view has been created.
     */
    private static AgentProjectFragment instance;
    private static final String TAG = "AgentProjectFragment";
    AgentProjectAdapter adapter;
    ListView listView;
    List<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    public AgentProjectFragment(){}

    public static AgentProjectFragment getInstance(){
        return instance;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View rootView = inflater.inflate(
                R.layout.fragment_agent_project, container, false);
        listView = (ListView)rootView.findViewById(R.id.agent_projects);
        return rootView;
    }

    /**
     * Needs onCreateView to have run, so listView is set, and an adapter registered under
     * AGENT_PROJECT. The adapter is attached before it receives the list, is marked as having more
     * data to load, and then gets this fragment as its click listener.
     */
    public void setList(JSONArray list){
        adapter = null;
        listView.setAdapter(null);
        adapter = (AgentProjectAdapter) APP.getAdapter(APP.MODULE.AGENT_PROJECT.name());
        listView.setAdapter(adapter);
        adapter.setList(list);
        adapter.setMoreDataToLoad(true);
        adapter.setOnImgClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null after detaching; a
            // missing field or denied access becomes a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void imgClicked(JSONObject record) {

    }

    @Override
    public void imgChatClicked(JSONObject record) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the error message in an IDialogBox titled "IRX" only when a base activity instance
        // exists; otherwise the error is not shown.
        if(IRXBaseActivity.getInstance() != null) {
            IDialogBox iDialogBox = new IDialogBox(IRXBaseActivity.getInstance(), "IRX", error.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {

    }

    @Override
    public void imgFavClicked() {
    }

    @Override
    public void imgCallClicked(JSONObject record) {
    }

    @Override
    public void imgShareClicked(JSONObject record) {
    }

}
