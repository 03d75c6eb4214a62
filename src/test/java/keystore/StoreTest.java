/*
 * Runs each test against the internal and the external Store. Subclasses widen the protected
 * createFile to public so the file limit can be tested directly. Each store keeps one JSON file,
 * its name plus ".json", under getFilesDir or getExternalFilesDir(null). The tests fix these
 * rules: defaults for missing or mistyped keys, a 35-key cap, a size check made before each write,
 * three files per directory, and an unparseable file left as it is until clearFile. Stores are
 * never closed here, and each test relies on starting with an empty directory.
 */
package keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import lang.MaxCreatedFileException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each rule against both key-value stores: internal and external. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StoreTest {

    /** The public surface that both Store classes share, plus the protected createFile. */
    interface KeyFile {
        boolean addString(String k, String v);
        boolean addInt(String k, int v);
        boolean addBoolean(String k, boolean v);
        boolean addFloat(String k, float v);
        String getString(String k);
        int getInt(String k);
        boolean getBoolean(String k);
        float getFloat(String k);
        boolean delete(String k);
        boolean clearFile();
        boolean createFile();
    }

    static class InternalFile extends keystore.internal.local.Store implements KeyFile {
        InternalFile(Context context, String name) {
            super(context, name);
        }

        /**
         * This override only raises visibility so the test can call createFile through KeyFile.
         */
        @Override
        public boolean createFile() {
            return super.createFile();
        }
    }

    static class ExternalFile extends keystore.external.local.Store implements KeyFile {
        ExternalFile(Context context, String name) {
            super(context, name);
        }

        @Override
        public boolean createFile() {
            return super.createFile();
        }
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][] {{"internal"}, {"external"}});
    }

    private final boolean internal;
    private final Context context = RuntimeEnvironment.getApplication();

    public StoreTest(String kind) {
        this.internal = kind.equals("internal");
    }

    /**
     * open builds a new object on every call; two stores with the same name share one file.
     */
    private KeyFile open(String name) {
        return internal ? new InternalFile(context, name) : new ExternalFile(context, name);
    }

    private File dir() {
        return internal ? context.getFilesDir() : context.getExternalFilesDir(null);
    }

    @Test
    public void storesAndReadsEveryTypeInItsOwnDirectory() {
        KeyFile store = open("prefs");
        assertTrue(store.addString("name", "Ann"));
        assertTrue(store.addInt("count", 42));
        assertTrue(store.addBoolean("on", true));
        assertTrue(store.addFloat("ratio", 1.5f));

        assertEquals("Ann", store.getString("name"));
        assertEquals(42, store.getInt("count"));
        assertTrue(store.getBoolean("on"));
        assertEquals(1.5f, store.getFloat("ratio"), 0f);
        assertTrue(new File(dir(), "prefs.json").isFile());
    }

    @Test
    public void missingKeysAndOtherTypesGiveDefaults() {
        KeyFile store = open("prefs");
        // Before any write, reads return null for strings and 0 for ints.
        assertNull(store.getString("name"));
        assertEquals(0, store.getInt("count"));

        store.addFloat("ratio", 2.5f);
        store.addString("word", "abc");
        assertNull(store.getString("missing"));
        // Stored values are only read back as their own type: a float read as an int gives 0, and
        // a string read as a float gives 0 or, as a boolean, false.
        assertEquals(0, store.getInt("ratio"));
        assertEquals(0f, store.getFloat("word"), 0f);
        assertFalse(store.getBoolean("word"));
        assertFalse(store.getBoolean("missing"));
    }

    @Test
    public void nameWithOrWithoutExtensionIsOneFile() {
        open("notes").addString("k", "v");
        // "notes" and "notes.json" resolve to the same file, so the extension is never doubled.
        assertEquals("v", open("notes.json").getString("k"));
    }

    @Test
    public void deleteAndClearFile() {
        KeyFile store = open("prefs");
        store.addString("a", "1");
        store.addString("b", "2");

        assertTrue(store.delete("a"));
        assertNull(store.getString("a"));
        assertEquals("2", store.getString("b"));

        assertTrue(store.clearFile());
        assertNull(store.getString("b"));
        // clearFile empties the contents but leaves the file on disk.
        assertTrue(new File(dir(), "prefs.json").isFile());
    }

    @Test
    public void keyLimitRefusesNewKeysButReplacesExisting() {
        KeyFile store = open("prefs");
        // Keys k0 to k34 make 35 keys; the 36th is refused and not stored, while replacing an
        // existing key still succeeds because the count does not grow.
        for (int i = 0; i < 35; i++) {
            assertTrue(store.addInt("k" + i, i));
        }
        assertFalse(store.addInt("k35", 35));
        assertEquals(0, store.getInt("k35"));
        assertTrue(store.addInt("k0", 100));
        assertEquals(100, store.getInt("k0"));
    }

    @Test
    public void sizeIsMeasuredBeforeTheWrite() {
        KeyFile store = open("prefs");
        // The string is 2,097,152 characters long. The first add passes because the size check
        // looks at the file as it stood before the write, when it was still empty. Once the big
        // string is on disk, even a one-character add is refused.
        char[] big = new char[2 * 1024 * 1024];
        Arrays.fill(big, 'x');
        assertTrue(store.addString("big", new String(big)));
        assertFalse(store.addString("next", "x"));
    }

    @Test
    public void fileLimitIsThreePerDirectory() {
        KeyFile first = open("a");
        assertTrue(first.addString("k", "v"));
        assertTrue(open("b").addString("k", "v"));
        assertTrue(open("c").addString("k", "v"));
        // createFile on a file that already exists returns false and leaves its contents
        // untouched.
        assertFalse(first.createFile());
        assertEquals("v", first.getString("k"));

        KeyFile fourth = open("d");
        // At the fourth name, add returns false and creates no file, while createFile throws
        // MaxCreatedFileException; add turns the limit into a false result.
        assertFalse(fourth.addString("k", "v"));
        assertFalse(new File(dir(), "d.json").exists());
        assertThrows(MaxCreatedFileException.class, fourth::createFile);
    }

    @Test
    public void corruptFileIsKeptUntilCleared() throws Exception {
        File file = new File(dir(), "prefs.json");
        // Text that is not JSON is written straight to the store's path to act as a corrupt file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not json".getBytes());
        }
        KeyFile store = open("prefs");
        assertNull(store.getString("k"));
        // add and delete both refuse with false rather than overwriting the file, so its bytes
        // stay as they were; clearFile is the only call that recovers it.
        assertFalse(store.addString("k", "v"));
        assertFalse(store.delete("k"));
        assertEquals("not json", new String(Files.readAllBytes(file.toPath())));

        assertTrue(store.clearFile());
        assertTrue(store.addString("k", "v"));
        assertEquals("v", store.getString("k"));
    }
}
