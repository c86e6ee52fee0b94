/*
 * Checks WFApp's lookup of resource ids by type and name. A file ending such as .txt is dropped;
 * an unknown name or type gives 0; getStringOrDefault falls back to the name itself.
 */
package com.galnovio.wonderfie;

import com.galnovio.wonderfiebasic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WFAppTest {

    @Test
    public void findsResourcesByTypeAndNameIgnoringTheFileEnding() {
        WFApp app = WFApp.getInstance();
        assertEquals(R.layout.activity_home, app.getResourceId("layout", "activity_home"));
        assertEquals(R.string.app_name, app.getResourceId("string", "app_name.txt"));
        assertEquals(0, app.getResourceId("string", "no_such_name"));
        assertEquals(0, app.getResourceId("nosuchtype", "app_name"));
        assertEquals("Wonderfie", app.getStringOrDefault("app_name"));
        assertEquals("no_such_name", app.getStringOrDefault("no_such_name"));
    }
}
