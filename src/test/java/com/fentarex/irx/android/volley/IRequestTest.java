/*
 * Checks how IRequest turns a raw server body into Volley's success or error. It also checks that
 * network failures pass through IRequest and MultipartRequest unchanged.
 */
package com.fentarex.irx.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The answer envelope that every screen's request rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class IRequestTest {

    /**
     * Calls only the parsing step, with no-op listeners, so nothing is sent to the URL. The body
     * arrives as UTF-8 bytes, as the network layer would deliver it.
     */
    private static Response<JSONObject> parse(String body) {
        IRequest request = new IRequest(Request.Method.GET, "http://127.0.0.1/test", o -> { }, e -> { });
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void statusAndCodeDecideSuccessOrError() {
        assertTrue(parse("{\"response\":{\"status\":\"SUCCESS\",\"data\":{}}}").isSuccess());
        // An empty body is still a success, not a parse error.
        assertTrue(parse("").isSuccess());
        assertTrue(parse("{\"message\":\"success\",\"data\":[]}").isSuccess());
        // A "fail" status alone is not enough: with status_code 205 the answer counts as a
        // success.
        assertTrue(parse("{\"response\":{\"status\":\"fail\",\"status_code\":\"205\",\"data\":{}}}").isSuccess());
        // On failure the error's message is taken from data.message.
        assertEquals("Invalid username or password", parse("{\"response\":{\"status\":\"fail\",\"status_code\":\"401\","
                + "\"data\":{\"message\":\"Invalid username or password\"}}}").error.getMessage());
        // An upper-case FAILURE status fails even without a status_code.
        assertEquals("Not allowed", parse("{\"response\":{\"status\":\"FAILURE\",\"data\":{\"message\":\"Not allowed\"}}}")
                .error.getMessage());
        // A bare top-level message other than "success" is an error.
        assertFalse(parse("{\"message\":\"Server busy\"}").isSuccess());
    }

    /** A server out of reach reaches the screens as the error that Volley gave, for plain and upload requests alike. */
    @Test
    public void networkFailuresReachTheListener() {
        VolleyError failure = new NoConnectionError();
        assertSame(failure, new IRequest(Request.Method.GET, "http://127.0.0.1/test", o -> { }, e -> { }).parseNetworkError(failure));
        assertSame(failure, new MultipartRequest("http://127.0.0.1/test", null, "", new byte[0], o -> { }, e -> { }).parseNetworkError(failure));
    }
}
