/*
 * Keeps key/value pairs as strings in one static HashMap shared by the whole process and lost when
 * it ends. The typed add methods store String.valueOf(value), and the typed getters parse that
 * text back, returning 0, 0.0f, 0L or false when the key is missing or the text does not parse.
 */
package lang;

import java.util.HashMap;

public class SessionStore
{

    private static HashMap<String, String> memory = new HashMap<String, String>();

    public static void add(String key, String value)
    {
        memory.put(key, value);
    }

    public static String get(String key)
    {
        return memory.get(key);
    }

    public static void addBoolean(String key, boolean value)
    {
        add(key, String.valueOf(value));
    }

    public static void addFloat(String key, float value)
    {
        add(key, String.valueOf(value));
    }

    public static float getFloat(String key)
    {
        float rval = 0.0f;
        try
        {
            rval = Float.parseFloat(memory.get(key));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rval;
    }
    public static boolean getBoolean(String key)
    {
        boolean rval = false;
        try
        {
            // Only the exact text "true" gives true; a missing key throws NullPointerException
            // here, which is caught to give false.
            rval = get(key).equals("true");
        }
        catch (Exception e){

        }
        return rval;
    }

    public static void addInt(String key, int value)
    {
        add(key, String.valueOf(value));
    }

    public static int getInt(String key)
    {
        int rval = 0;
        try
        {
            // Example: a value stored by addFloat as "2.5" fails parseInt here and yields 0.
            rval = Integer.parseInt(get(key));
        }
        catch (Exception e){

        }
        return rval;
    }

    public static void addLong(String key, long value)
    {
        add(key, String.valueOf(value));
    }
    public static long getLong(String key)
    {
        long rval = 0L;
        try
        {
            rval = Long.parseLong(memory.get(key));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rval;
    }

    public static void remove(String key)
    {
        memory.remove(key);
    }

    public static void clear()
    {
        memory.clear();
    }
}
