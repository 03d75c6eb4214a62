/*
 * Exercises the static ExternalStore, which takes the file name on every call and must be given a
 * Context through init before use. The tests check that keys followed by others in the file are
 * still read correctly. They also check that an unparseable file survives add and delete unchanged
 * until clearFile resets it.
 */
package keystore.external.local;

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

/** The static ExternalStore, which no public class uses yet. */
@RunWith(RobolectricTestRunner.class)
public class ExternalStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        // init must run before any call, because the Context it receives locates the directory the
        // static methods read and write.
        ExternalStore.init(context);
    }

    @Test
    public void readsKeysThatAreNotLast() {
        assertTrue(ExternalStore.addItem("name", "Ann", "prefs.json"));
        assertTrue(ExternalStore.addInt("count", 42, "prefs.json"));
        assertTrue(ExternalStore.addBoolean("on", true, "prefs.json"));
        // Adding one more key keeps the earlier keys away from the end of the file, so looking up
        // a key that has others after it is covered.
        assertTrue(ExternalStore.addItem("last", "x", "prefs.json"));

        assertEquals("Ann", ExternalStore.getItem("name", "prefs.json"));
        assertEquals(42, ExternalStore.getInt("count", "prefs.json"));
        assertTrue(ExternalStore.getBoolean("on", "prefs.json"));
    }

    @Test
    public void corruptFileIsKeptUntilCleared() throws Exception {
        File file = new File(context.getExternalFilesDir(null), "prefs.json");
        // The corrupt file is written in the external files directory, the same place
        // ExternalStore resolves "prefs.json".
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not json".getBytes());
        }
        assertFalse(ExternalStore.addItem("k", "v", "prefs.json"));
        assertFalse(ExternalStore.delete("k", "prefs.json"));
        assertEquals("not json", new String(Files.readAllBytes(file.toPath())));

        // Only clearFile replaces the unreadable contents, and after that the next add succeeds.
        assertTrue(ExternalStore.clearFile("prefs.json"));
        assertTrue(ExternalStore.addItem("k", "v", "prefs.json"));
    }
}
