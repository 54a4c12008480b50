package com.fentarex.irx.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentarex.irx.android.feeds.adapter.FeedAdapter;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FeedTest extends AppTest {

    /** Logs in over the server's API; the answer's user id and token. */
    static String[] session(String username, String password) throws Exception {
        JSONObject answer = call("GET", "api/login", null, "username", username, "password", password).getJSONObject("response");
        return new String[]{answer.getJSONObject("data").getString("user_id"), answer.getString("token")};
    }

    /** Posts to the feed over the server's API, as the post form does; the new post's id. */
    static String post(String[] session, String... fields) throws Exception {
        return call("POST", "api/timelineContents", session, fields).getJSONObject("response").getJSONObject("data").getString("id");
    }

    static JSONObject call(String method, String path, String[] session, String... params) throws Exception {
        StringBuilder query = new StringBuilder(session == null ? "" : "user_id=" + session[0] + "&token=" + session[1]);
        for (int i = 0; i < params.length; i += 2) {
            query.append(query.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path + "?" + query).openConnection();
        http.setRequestMethod(method);
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    private static RecyclerView feed(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.list_feed);
    }

    /** The shown row at that position (0 is the header), laid out first. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int records(RecyclerView list) {
        return ((FeedAdapter) list.getAdapter()).getList().length();
    }

    @Test
    public void feedListsPostsNewestFirstLoadsTheNextPageAndRefreshes() throws Exception {
        addUser("list@feed.example", "9876500101", "pw101");
        String[] session = session("9876500101", "pw101");
        for (int i = 1; i <= 16; i++) {
            post(session, "title", "List post " + i, "desc", "Desc " + i, "type", "Image", "company_name", "Homes Ltd");
        }
        MainActivity main = logIn("9876500101", "pw101");
        RecyclerView list = feed(main);
        waitUntil(() -> list.getAdapter() != null && records(list) == 15);
        View header = row(list, 0);
        assertEquals("Hi Agent 9876500101 !", text(header, R.id.txv_agent_name));
        assertEquals("Share something interesting...", text(header, R.id.txv_msg));
        assertEquals("List post 16", text(row(list, 1), R.id.txv_feed_media_title));
        assertEquals("Agent 9876500101", text(row(list, 1), R.id.agent_name));
        assertEquals("Homes Ltd", text(row(list, 1), R.id.location_name));
        assertEquals(15, records(list));

        // Scrolling to the end asks for the next page.
        assertEquals("List post 2", text(row(list, 15), R.id.txv_feed_media_title));
        waitUntil(() -> records(list) > 15);
        assertEquals("List post 1", text(row(list, 16), R.id.txv_feed_media_title));

        post(session, "title", "List post 17", "type", "Image");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainer);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> records(list) == 15);
        assertEquals("List post 17", text(row(list, 1), R.id.txv_feed_media_title));
        assertTrue(!text(row(list, 1), R.id.imgLike).isEmpty());
    }
}
