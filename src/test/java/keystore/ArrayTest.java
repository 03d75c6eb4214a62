/*
 * Runs every test twice, once against the internal Array and once against the external one. Thin
 * subclasses make both classes fit the Ary interface, so one test body serves both. open records
 * every array it makes so that closeAll can close each one after the test. Without that, leftover
 * open names would use up the per-class limit of three and make later tests throw. The tests fix
 * these rules: indices run from 0 to 29, gaps are padded, range reads are clamped, remove shifts
 * later items down, and the open limit counts per class.
 */
package keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lang.MaxActiveArrayException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each rule against both array classes: internal and external. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ArrayTest {

    /** The public surface that both Array classes share. */
    interface Ary {
        boolean addString(String data, int index);
        boolean addInt(int data, int index);
        boolean addBoolean(boolean data, int index);
        String getString(int index);
        int getInt(int index);
        boolean getBoolean(int index);
        String[] getAllString(int start, int end);
        int[] getAllInt(int start, int end);
        boolean[] getAllBoolean(int start, int end);
        boolean remove(int index);
        boolean clearArray();
        void close();
    }

    /**
     * This adds no behaviour; the inherited public methods already match Ary, so the library class
     * can be driven through the interface.
     */
    static class InternalAry extends keystore.array.internal.Array implements Ary {
        InternalAry(Context context, String name) {
            super(context, name);
        }
    }

    static class ExternalAry extends keystore.array.external.Array implements Ary {
        ExternalAry(Context context, String name) {
            super(context, name);
        }
    }

    /**
     * Each parameter is one kind string, and "{0}" puts that string in the run's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        return Arrays.asList(new Object[][] {{"internal"}, {"external"}});
    }

    /**
     * This is true for the "internal" run and picks both the class that open builds and the
     * directory the file checks look in.
     */
    private final boolean internal;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Ary> opened = new ArrayList<>();

    public ArrayTest(String kind) {
        this.internal = kind.equals("internal");
    }

    /**
     * The explicit flag lets a test open the other class while the run is parameterised for this
     * one.
     */
    private Ary open(boolean internal, String name) {
        Ary array = internal ? new InternalAry(context, name) : new ExternalAry(context, name);
        opened.add(array);
        return array;
    }

    private Ary open(String name) {
        return open(internal, name);
    }

    @After
    public void closeAll() {
        for (Ary array : opened) {
            array.close();
        }
    }

    @Test
    public void storesAndReadsEveryTypeInItsOwnDirectory() {
        Ary array = open("list");
        assertTrue(array.addString("a", 0));
        assertTrue(array.addInt(7, 1));
        assertTrue(array.addBoolean(true, 2));

        assertEquals("a", array.getString(0));
        assertEquals(7, array.getInt(1));
        assertTrue(array.getBoolean(2));
        // Each array writes a file named after it with ".ary" appended.
        File dir = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
        assertTrue(new File(dir, "list.ary").isFile());
    }

    @Test
    public void indicesRunFromZeroToTwentyNine() {
        Ary array = open("list");
        // An out-of-range index is refused with false rather than an exception, and reading index
        // 30 gives "".
        assertFalse(array.addString("x", 30));
        assertFalse(array.addInt(1, -1));
        assertTrue(array.addBoolean(true, 29));
        assertTrue(array.getBoolean(29));
        assertEquals("", array.getString(30));
    }

    @Test
    public void gapsArePaddedAndRangesClamped() {
        Ary strings = open("strings");
        strings.addString("x", 3);
        // "x" is stored at 3, and the range -2 to 10 is clamped to 0 to 3, giving three empty
        // strings and then "x"; the read stops at the last stored index, not at 10.
        assertArrayEquals(new String[] {"", "", "", "x"}, strings.getAllString(-2, 10));

        Ary ints = open("ints");
        ints.addInt(5, 2);
        // The range 1 to 9 yields index 1, a gap padded with 0, and index 2, which holds 5.
        assertArrayEquals(new int[] {0, 5}, ints.getAllInt(1, 9));

        Ary booleans = open("booleans");
        booleans.addBoolean(true, 1);
        assertTrue(Arrays.equals(new boolean[] {false, true}, booleans.getAllBoolean(0, 1)));
        // A start beyond the end gives an empty array, not an exception.
        assertEquals(0, booleans.getAllBoolean(2, 1).length);
    }

    @Test
    public void removeShiftsLaterItemsAndClearEmpties() {
        Ary array = open("list");
        array.addString("a", 0);
        array.addString("b", 1);
        array.addString("c", 2);

        // Removing index 1 moves "c" down to 1, so index 2 is then empty and removing it returns
        // false.
        assertTrue(array.remove(1));
        assertArrayEquals(new String[] {"a", "c"}, array.getAllString(0, 29));
        assertFalse(array.remove(2));

        assertTrue(array.clearArray());
        assertEquals(0, array.getAllString(0, 29).length);
    }

    @Test
    public void threeNamesOpenAtOncePerClass() {
        Ary first = open("a");
        open("b");
        open("c");
        // Reopening a name that is already open takes no new slot, so "a" still counts once.
        open("a");
        assertThrows(MaxActiveArrayException.class, () -> open("d"));
        // The limit counts per class, so the other class can still open a fourth name.
        open(!internal, "d");

        // Closing one of the two "a" arrays is enough to free the slot that "d" then takes.
        first.close();
        open("d");
    }
}
