/*
 * Checks the static Session store: typed add and get for five types, defaults for missing keys or
 * a mismatched type, and remove and clear. Session state is static and outlives a test, so clear
 * runs after each test to stop keys leaking into the next one.
 */
package keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import keystore.session.store.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @After
    public void clear() {
        // Without this, "ratio" or "b" left over from one test would change what another test
        // reads.
        Session.clear();
    }

    @Test
    public void storesAndReadsEveryType() {
        Session.addString("name", "Ann");
        Session.addInt("count", 42);
        Session.addBoolean("on", true);
        Session.addFloat("ratio", 1.5f);
        // The value 1L << 40 lies beyond the int range, so this proves a long is stored without
        // being cut down to an int.
        Session.addLong("big", 1L << 40);

        assertEquals("Ann", Session.getString("name"));
        assertEquals(42, Session.getInt("count"));
        assertTrue(Session.getBoolean("on"));
        assertEquals(1.5f, Session.getFloat("ratio"), 0f);
        assertEquals(1L << 40, Session.getLong("big"));
    }

    @Test
    public void missingOrOtherTypesGiveDefaults() {
        Session.addFloat("ratio", 1.5f);
        assertNull(Session.getString("missing"));
        // A float read as an int gives 0 rather than 1.5 converted to 1; every mismatched read
        // falls back to its type's default.
        assertEquals(0, Session.getInt("ratio"));
        assertEquals(0L, Session.getLong("ratio"));
        assertFalse(Session.getBoolean("ratio"));
        assertEquals(0f, Session.getFloat("missing"), 0f);
    }

    @Test
    public void removeAndClear() {
        Session.addString("a", "1");
        Session.addInt("b", 2);

        Session.remove("a");
        assertNull(Session.getString("a"));
        assertEquals(2, Session.getInt("b"));

        Session.clear();
        assertEquals(0, Session.getInt("b"));
    }
}
