/*
 * Tests the ConfigStore singleton, which is read by topic and name. Values come from loaded JSON,
 * and a missing name or topic gives an empty string. A missing topic gives a null node, and
 * refresh reads the shipped data again. Malformed input leaves the held values unchanged.
 */
package com.galnovio.wonderfie.image;

import com.galnovio.wonderfie.WFApp;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void readsTopicsAndNamesAndGivesEmptyForWhatIsNotSet() throws Exception {
        ConfigStore store = ConfigStore.getInstance();
        store.load(new ByteArrayInputStream("{\"Debug\":{\"debug\":\"true\"}}".getBytes("UTF-8")));
        assertEquals("true", store.getValue("Debug", "debug"));
        assertEquals("", store.getValue("Debug", "other"));
        assertEquals("", store.getValue("Missing", "debug"));
        assertNull(store.getNode("Missing"));

        // The shipped data file is read again on refresh.
        store.refresh();
        // The shipped data sets the Debug debug value to "false", and WFApp's debug mode follows
        // it.
        assertEquals("false", store.getValue("Debug", "debug"));
        assertEquals(false, WFApp.getInstance().isDebugMode());
    }

    @Test
    public void malformedDataKeepsTheValuesHeld() throws IOException, JSONException {
        ConfigStore store = ConfigStore.getInstance();
        // Refreshing first makes the held value "false", so the check after the failed load shows
        // it survived.
        store.refresh();
        try {
            // Truncated JSON must throw JSONException; reaching fail() means it was accepted.
            store.load(new ByteArrayInputStream("{\"Debug\":".getBytes("UTF-8")));
            fail();
        } catch (JSONException expected) {
        }
        assertEquals("false", store.getValue("Debug", "debug"));
    }
}
