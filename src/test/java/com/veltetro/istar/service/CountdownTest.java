/*
 * Calls DataManager.getCountdown with request type 7 and a callback that records only state-3
 * deliveries. It then runs AppHost until one result has arrived and checks three things: the state
 * code is 200, the request type 7 is echoed back, and the value is a JSON string whose status is
 * 0.
 */
package com.veltetro.istar.service;

import com.veltetro.istar.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The countdown fetch: DataManager.getCountdown hands the server's countdown answer to its callback. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    @Test
    public void countdownAnswerReachesTheCallback() throws Exception {
        List<Object[]> results = new ArrayList<>();
        // Deliveries in any other state are dropped, so the size check below counts only finished
        // answers.
        ResultCallback callback = (state, stateCode, requestType, value, tag) -> {
            if (state == 3) {
                results.add(new Object[] {stateCode, requestType, value});
            }
        };
        AppHost.run(0); // the stub server up
        DataManager.getInstance().getCountdown(callback, 7);
        // runUntil returns false after 10000 ms without an answer, so a silent server fails here
        // rather than as an index error below.
        assertTrue(AppHost.runUntil(() -> results.size() == 1, 10000));
        assertEquals(200, results.get(0)[0]);
        assertEquals(7, results.get(0)[1]);
        JSONObject answer = new JSONObject((String) results.get(0)[2]);
        assertEquals(0, answer.getInt("status"));
    }
}
