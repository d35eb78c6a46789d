package com.jalvatro.goba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.net.HttpCls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    @Test
    public void runsInTheSandboxAndAnswers() throws Exception {
        TestServer.start();
        String first = new HttpCls().get(Config.SrvIp + "/getGuestId");
        String second = new HttpCls().get(Config.SrvIp + "/getGuestId");
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(second));

        JSONObject line = new JSONObject(new HttpCls().get(Config.SrvIp + "/TourGuide/getLineByScenicId?scenicId=3"))
                .getJSONArray("data").getJSONObject(0);
        assertTrue(line.getString("points").contains("|"));
        assertTrue(line.getJSONArray("lineDetails").length() > 2);
    }
}
