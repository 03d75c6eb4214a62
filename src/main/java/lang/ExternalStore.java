/*
 * Keeps string key/value pairs as one flat JSON object in a named file under the app's external
 * files directory, from getExternalFilesDir(null), with typed wrappers for booleans, ints and
 * floats. init must run first: until it sets the application context, every protected method
 * returns false, null or zero without touching the disk. Writes load the whole file into a
 * JSONObject, check the key, size and file-count limits, then rewrite the file whole. Reads
 * instead stream the file with JsonReader and pick out the one key asked for. Every value is
 * written as a JSON string, so the typed getters parse text back, and most failures show a long
 * Toast and return the default.
 */
package lang;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalStore
{
    /**
     * Keeps the application context rather than the caller's, so a passed Activity is not held.
     * fileName is used as given, relative to the external files directory.
     */
    protected void init(Context context, String fileName)
    {
        this.appContext = context.getApplicationContext();
        this.fileName = fileName;
    }

    /**
     * Every protected method calls this first; appContext is null only until init has run.
     */
    private boolean checkContext()
    {
        if (this.appContext == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Creates the file holding an empty object {}. Returns false if the file already exists, and
     * can throw MaxCreatedFileException when the file limit is reached.
     */
    protected boolean createFile()
    {
        if (!checkContext())
        {
            return false;
        }
        return createFile(this.appContext, this.fileName);
    }

    /**
     * Stores value as a JSON string under key, creating the file first if needed; the private
     * overload holds the limits that make it return false.
     */
    protected boolean addItem(String key, String value)
    {
        if (!checkContext())
        {
            return false;
        }
        return addItem(this.appContext, key, value, this.fileName);
    }

    /**
     * Returns the value as text, or null when the key is missing, the file is absent, or the value
     * is an object, array or JSON null.
     */
    protected String getItem(String key)
    {
        if (!checkContext())
        {
            return null;
        }
        return getStringStreamed(this.appContext, key, this.fileName);
    }

    /**
     * addBoolean2 stores "true" or "false" as strings, and the streamed reader parses them back; a
     * missing key gives false.
     */
    protected boolean getBoolean2(String key)
    {
        if (!checkContext())
        {
            return false;
        }
        return getBooleanStreamed(this.appContext, key,  this.fileName);
    }

    /**
     * Example: after addInt2("n", 12) the file holds "n":"12" and this returns 12; a missing key
     * gives 0, the same as a stored zero.
     */
    protected int getInt2(String key)
    {
        if (!checkContext())
        {
            return 0;
        }
        return getIntStreamed(this.appContext, key,  this.fileName);
    }

    protected boolean addBoolean2(String key, boolean value)
    {
        if (!checkContext())
        {
            return false;
        }
        return addItem(this.appContext, key,  String.valueOf(value), this.fileName);
    }

    protected boolean addInt2(String key, int value)
    {
        if (!checkContext())
        {
            return false;
        }
        return addItem(this.appContext, key,  String.valueOf(value), this.fileName);
    }

    /**
     * Returns true even when key was absent, since the object is rewritten unchanged; returns
     * false if the file is missing or unreadable.
     */
    protected boolean delete2(String key)
    {
        if (!checkContext())
        {
            return false;
        }
        return removeItem(this.appContext, key, this.fileName);
    }

    /**
     * Overwrites the file with {} instead of deleting it; FileOutputStream creates the file if it
     * is absent.
     */
    protected boolean clearFile2()
    {
        if (!checkContext())
        {
            return false;
        }
        return writeJsonFile(this.appContext, this.fileName, new JSONObject());
    }

    /**
     * String.valueOf(1.5f) stores "1.5", which getFloat2 parses back to 1.5f.
     */
    protected boolean addFloat2(String key, float value)
    {
        if (!checkContext())
        {
            return false;
        }
        return addItem(this.appContext, key,  String.valueOf(value), this.fileName);
    }

    protected float getFloat2(String key)
    {
        if (!checkContext())
        {
            return 0.0f;
        }
        return getFloatStreamed(this.appContext, key,  this.fileName);
    }

    private boolean createFile(Context context, String fileName)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (file.exists())
        {
            return false;
        }

        // countExistingFiles counts every .json file in the directory; with MAX_FILE at 3, a new
        // file when three already exist throws here instead of returning false.
        if (countExistingFiles(context) >= MAX_FILE)
        {
            throw new MaxCreatedFileException();
        }

        try (FileOutputStream fos = new FileOutputStream(file))
        {
            // Seeding the file with {} lets readJsonFile parse a freshly created file as an empty
            // object.
            fos.write("{}".getBytes());
            return true;
        }
        catch (IOException e)
        {
            Toast.makeText(this.appContext, "IOException1:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean addItem(Context context, String key, String value, String fileName)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        // For a new file the limit is checked here first, so addItem returns false rather than
        // letting createFile throw.
        if (!file.exists())
        {
            if (countExistingFiles(context) >= MAX_FILE)
            {
                return false;
            }
            else
            {
                if (!createFile(context, fileName))
                {
                    return false;
                }
            }
        }

        try
        {
            // An unreadable or corrupt file gives null, and the file is then left as it is.
            JSONObject data = readJsonFile(context, fileName);
            if (data == null)
            {
                return false;
            }
            // The key cap applies only to new keys: with 35 keys stored, overwriting one of them
            // still succeeds, while adding a 36th returns false.
            if (!data.has(key) && data.length() >= MAX_KEYS_PER_FILE)
            {
                return false;
            }
            // The length compared is the file's size on disk before this pair is added; 2097152
            // bytes is 2 × 1024 × 1024.
            if (file.length() > MAX_FILE_SIZE)
            {
                return false; // Exceeded file length
            }
            // put replaces any earlier value for key, so keys stay unique before the whole object
            // is written back.
            data.put(key, value);
            return writeJsonFile(context, fileName, data);
        }
        catch (JSONException e)
        {
            Toast.makeText(this.appContext, "JSONException:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean removeItem(Context context, String key, String fileName)
    {
        try
        {
            JSONObject data = readJsonFile(context, fileName);
            if (data == null)
            {
                return false;
            }
            // Removing an absent key leaves the object unchanged, but the file is still rewritten.
            data.remove(key);
            return writeJsonFile(context, fileName, data);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Loads the whole file into one JSONObject. Lines are joined without separators, which parsing
     * tolerates because line breaks in JSON are only whitespace between tokens. Returns null when
     * the file is missing, unreadable or not a JSON object.
     */
    private JSONObject readJsonFile(Context context, String fileName)
    {
        StringBuilder jsonBuilder = new StringBuilder();
        File file = new File(context.getExternalFilesDir(null), fileName);
        try (FileInputStream fis = new FileInputStream(file))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null)
            {
                jsonBuilder.append(line);
            }
            reader.close();
            return new JSONObject(jsonBuilder.toString());
        }
        catch (Exception e)
        {
            Toast.makeText(this.appContext, "IOException2:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    private boolean writeJsonFile(Context context, String fileName, JSONObject data)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        // FileOutputStream opened without append truncates the file, so each call replaces the
        // whole content with data.
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            fos.write(data.toString().getBytes());
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(this.appContext, "IOException3:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Counts names ending in .json in the external files directory, whichever code created them; a
     * null listing counts as 0.
     */
    private int countExistingFiles(Context context)
    {
        File dir = context.getExternalFilesDir(null);
        int count = 0;
        File[] files = dir.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.getName().endsWith(".json"))
                {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Streams the object token by token instead of building a JSONObject, skipping every other
     * value. If key appeared twice, the last match would win.
     */
    private String getStringStreamed(Context context, String key, String fileName)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists())
        {
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file))
        {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            String rValue = null;

            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals(key))
                {
                    switch (reader.peek())
                    {
                        case STRING:
                        // A NUMBER token comes back as its literal text, and a stored string as
                        // its content.
                        case NUMBER:
                            rValue = reader.nextString();
                            break;
                        case BOOLEAN:
                            rValue = String.valueOf(reader.nextBoolean());
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();

            return rValue;
        }
        catch (Exception e)
        {
            Toast.makeText(this.appContext, "IOException4:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    private boolean getBooleanStreamed(Context context, String key, String fileName)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists())
        {
            return false;
        }
        try (FileInputStream fis = new FileInputStream(file))
        {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            boolean rValue = false;
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals(key))
                {
                    JsonToken token = reader.peek();
                    if (token == JsonToken.BOOLEAN)
                    {
                        rValue = reader.nextBoolean();
                    }
                    else
                    {
                        if (token == JsonToken.STRING)
                        {
                            // Boolean.parseBoolean ignores case, so "TRUE" gives true and any
                            // other text, such as "yes", gives false.
                            rValue = Boolean.parseBoolean(reader.nextString());
                        }
                        else
                        {
                            reader.skipValue();
                        }
                    }
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return rValue;
        }
        catch (Exception e)
        {
            Toast.makeText(this.appContext, "IOException5:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private int getIntStreamed(Context context, String key, String fileName)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists())
        {
            return 0;
        }
        try (FileInputStream fis = new FileInputStream(file))
        {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            int rValue = 0;
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals(key))
                {
                    JsonToken token = reader.peek();
                    if (token == JsonToken.NUMBER || token == JsonToken.STRING)
                    {
                        // Integer.parseInt rejects text such as "3.5" or "abc" with
                        // NumberFormatException, which the catch turns into a Toast and 0.
                        rValue = Integer.parseInt(reader.nextString());
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return rValue;
        }
        catch (Exception e)
        {
            Toast.makeText(this.appContext, "IOException6:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }
    }

    private float getFloatStreamed(Context context, String key, String fileName)
    {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists())
        {
            return 0;
        }
        try (FileInputStream fis = new FileInputStream(file))
        {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            float rValue = 0;
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals(key))
                {
                    JsonToken token = reader.peek();
                    if (token == JsonToken.NUMBER || token == JsonToken.STRING)
                    {
                        // Float.parseFloat accepts text such as "1.5" or "1e3"; text it cannot
                        // parse falls to the catch and yields 0.
                        rValue = Float.parseFloat(reader.nextString());
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return rValue;
        }
        catch (Exception e)
        {
            Toast.makeText(this.appContext, "IOException7:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }
    }

    /**
     * addItem refuses a new key once a file holds this many.
     */
    private final int MAX_KEYS_PER_FILE = 35;
    /**
     * Byte limit, 2 MiB, compared with the file length before each write.
     */
    private final int MAX_FILE_SIZE =  2097152;
    /**
     * Number of .json files in the directory at which creating another is refused.
     */
    private final int MAX_FILE = 3;
    private Context appContext;
    private String fileName;
}
