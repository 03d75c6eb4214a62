package keystore.session.store;

import lang.SessionStore;

/**
 * {@link Session} class can be used to store temporary data
 * in a variable. The data will be lost once the app is killed.
 * */

public class Session
{
    /**
     * Adds a new key/value pair to the store.
     *
     * @param key: The key
     * @param value: The value
     * */

    public static void addString(String key, String value)
    {
        SessionStore.add(key, value);
    }

    /**
     * Retrieves a value from the store using the provided key.
     *
     * @param key: The key
     * */

    public static String getString(String key)
    {
        return SessionStore.get(key);
    }

    /**
     * Adds a new key/value pair to the store.
     *
     * @param key: The key
     * @param value: The value
     * */

    public static void addBoolean(String key, boolean value)
    {
        SessionStore.addBoolean(key, value);
    }

    /**
     * Retrieves a value from the store using the provided key.
     *
     * @param key: The key
     * */

    public static boolean getBoolean(String key)
    {
        // True only when the stored text is exactly "true"; a missing key gives false.
        return SessionStore.getBoolean(key);
    }

    /**
     * Adds a new key/value pair to the store.
     *
     * @param key: The key
     * @param value: The value
     * */


    public static void addInt(String key, int value)
    {
        SessionStore.addInt(key, value);
    }

    /**
     * Retrieves a value from the store using the provided key.
     *
     * @param key: The key
     * */

    public static int getInt(String key)
    {
        // A missing or non-integer value, such as "1.5", gives 0 instead of throwing.
        return SessionStore.getInt(key);
    }

    /**
     * Adds a new key/value pair to the store.
     *
     * @param key: The key
     * @param value: The value
     * */


    public static void addFloat(String key, float value)
    {
        SessionStore.addFloat(key, value);
    }

    /**
     * Retrieves a value from the store using the provided key.
     *
     * @param key: The key
     * */

    public static float getFloat(String key)
    {
        return SessionStore.getFloat(key);
    }

    /**
     * Adds a new key/value pair to the store.
     *
     * @param key: The key
     * @param value: The value
     * */

    public static void addLong(String key, long value)
    {
        SessionStore.addLong(key, value);
    }

    /**
     * Retrieves a value from the store using the provided key.
     *
     * @param key: The key
     * */

    public static long getLong(String key)
    {
        return SessionStore.getLong(key);
    }

    /**
     * Removes a value from the store using the provided key.
     *
     * @param key: The key
     * */

    public static void remove(String key)
    {
        SessionStore.remove(key);
    }

    /**
     * Clears every item from the store.
     * */

    public static void clear()
    {
        // Removes keys of every type at once, since they all share one map.
        SessionStore.clear();
    }
}
