/*
 * Runs each of the library's storage classes in turn and prints what it reads back. The named
 * key-value stores and the index-based arrays, each in internal and external storage, take the
 * application Context. The static Session takes no Context. Each Array is closed once it has been
 * used.
 */
package example;

import android.content.Context;

import keystore.array.internal.Array;
import keystore.internal.local.Store;
import keystore.session.store.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the library as an app would. Robolectric plays the Android host and hands over the
 * application Context; run it with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // The Context decides where Store and Array files land: internal classes write under
        // getFilesDir and external classes under getExternalFilesDir(null), as the tests check.
        Context context = RuntimeEnvironment.getApplication();

        Store settings = new Store(context, "settings");
        settings.addString("user", "ann");
        settings.addInt("launches", 3);
        System.out.println("internal Store: user=" + settings.getString("user")
                + " launches=" + settings.getInt("launches"));

        keystore.external.local.Store cache = new keystore.external.local.Store(context, "cache");
        cache.addBoolean("synced", true);
        cache.addFloat("ratio", 0.75f);
        System.out.println("external Store: synced=" + cache.getBoolean("synced")
                + " ratio=" + cache.getFloat("ratio"));

        Array recent = new Array(context, "recent");
        recent.addString("first.txt", 0);
        recent.addString("second.txt", 1);
        // The range 0 to 29 covers every valid index, yet only the two filled slots come back,
        // because a range read stops at the last stored index.
        System.out.println("internal Array: " + String.join(", ", recent.getAllString(0, 29)));
        // Closing the array frees its name's slot, and each Array class allows only three names
        // open at once.
        recent.close();

        keystore.array.external.Array scores = new keystore.array.external.Array(context, "scores");
        scores.addInt(10, 0);
        scores.addInt(25, 1);
        System.out.println("external Array: " + scores.getInt(0) + ", " + scores.getInt(1));
        scores.close();

        // Session has no Context or file name, and its values live in static state that outlasts
        // this method until it is cleared.
        Session.addString("token", "abc123");
        Session.addLong("startedAt", 1700000000000L);
        System.out.println("Session: token=" + Session.getString("token")
                + " startedAt=" + Session.getLong("startedAt"));
    }
}
