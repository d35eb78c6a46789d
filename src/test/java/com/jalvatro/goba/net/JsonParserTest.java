/*
 * Checks JsonParser's lookups by name in raw JSON text: a string value comes back without quotes,
 * a name nested inside an array's object is still found, an array value comes back as its JSON
 * text, and a name with a space before its colon throws JSONException.
 */
package com.jalvatro.goba.net;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void readsTheFirstValueUnquotedOrSerialized() throws Exception {
        String json = "{\"msg\":\"ok\",\"place\":[{\"id\":\"7\",\"imgs\":[\"a\",\"b\"]}]}";
        assertEquals("ok", JsonParser.getStringFromName(json, "msg"));
        assertEquals("7", JsonParser.getStringFromName(json, "id"));
        assertEquals("[\"a\",\"b\"]", JsonParser.getStringFromName(json, "imgs"));
        assertEquals(1, JsonParser.getJSONArrayFromName(json, "place").length());
    }

    @Test(expected = JSONException.class)
    public void aNameWithASpaceBeforeItsColonIsNotFound() throws Exception {
        // Only the space differs from the first test's "msg", so the failure comes from that space
        // alone.
        JsonParser.getStringFromName("{\"msg\" : \"ok\"}", "msg");
    }
}
