/*
 * Exercises the static InternalStore, which takes the file name on every call and needs init with
 * a Context before use. The tests check that keys with others after them in the file still read
 * correctly. They also check that an unparseable file survives add and delete unchanged until
 * clearFile resets it.
 */
package keystore.internal.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The static InternalStore, which no public class uses yet. */
@RunWith(RobolectricTestRunner.class)
public class InternalStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        // init must run before any call, because its Context locates the directory the static
        // methods use.
        InternalStore.init(context);
    }

    @Test
    public void readsKeysThatAreNotLast() {
        assertTrue(InternalStore.addItem("name", "Ann", "prefs.json"));
        assertTrue(InternalStore.addInt("count", 42, "prefs.json"));
        assertTrue(InternalStore.addBoolean("on", true, "prefs.json"));
        // Adding one more key keeps the earlier keys away from the end of the file, so looking up
        // a key that has others after it is covered.
        assertTrue(InternalStore.addItem("last", "x", "prefs.json"));

        assertEquals("Ann", InternalStore.getItem("name", "prefs.json"));
        assertEquals(42, InternalStore.getInt("count", "prefs.json"));
        assertTrue(InternalStore.getBoolean("on", "prefs.json"));
    }

    @Test
    public void corruptFileIsKeptUntilCleared() throws Exception {
        // The corrupt file is written in getFilesDir, the same place InternalStore resolves
        // "prefs.json".
        File file = new File(context.getFilesDir(), "prefs.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not json".getBytes());
        }
        assertFalse(InternalStore.addItem("k", "v", "prefs.json"));
        assertFalse(InternalStore.delete("k", "prefs.json"));
        assertEquals("not json", new String(Files.readAllBytes(file.toPath())));

        // Only clearFile replaces the unreadable contents, and after that the next add succeeds.
        assertTrue(InternalStore.clearFile("prefs.json"));
        assertTrue(InternalStore.addItem("k", "v", "prefs.json"));
    }
}
