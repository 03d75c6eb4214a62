/*
 * Keeps string key-value pairs in small JSON object files inside the app's external files
 * directory, with caps on the number of files, keys per file and file size. A static application
 * context, set once through init, is shared by the wrapper methods that take no Context; each
 * checks it first and returns false, null or 0 when it is missing. Writes read the whole file into
 * a JSONObject, change it and rewrite the file in full, while the typed getters stream through the
 * file and stop at the first matching key. Every value is written as a JSON string, so the getters
 * accept string tokens for booleans and numbers.
 */
package keystore.external.local;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members only; every path resolves against getExternalFilesDir(null), so each file name is
 * relative to that directory.
 */
class ExternalStore {
    private static final String TAG = "KeyStoreLite_External";

    /** Batas maksimal key per file */
    private static final int MAX_KEYS_PER_FILE = 35;

    /** Batas maksimal ukuran file dalam byte (2 MB) */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    /** Batas maksimal jumlah file yang dapat dibuat */
    private static final int MAX_FILE = 3;

    /**
     * Stays null until init runs, so calls made before init fail with a logged error rather than
     * an exception.
     */
    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Each wrapper turns a false result here into its own default: false, null or 0.
     */
    private static boolean checkContext() {
        if (appContext == null) {
            Log.e(TAG, "KeyStoreLite belum diinisialisasi. Panggil Store.init(context) terlebih dahulu.");
            return false;
        }
        return true;
    }

    static boolean createFile(String fileName) {
        if (!checkContext()) return false;
        return createFile(appContext, fileName);
    }

    static boolean addItem(String k, String v, String fileName) {
        if (!checkContext()) return false;
        return addItem(appContext, k, v, fileName);
    }

    static String getItem(String k, String fileName) {
        if (!checkContext()) return null;
        return getStringStreamed(appContext, k, fileName);
    }

    static boolean getBoolean(String k, String fileName) {
        if (!checkContext()) return false;
        return getBooleanStreamed(appContext, k, fileName);
    }

    static int getInt(String k, String fileName) {
        if (!checkContext()) return 0;
        return getIntStreamed(appContext, k, fileName);
    }

    static boolean addBoolean(String k, boolean v, String fileName) {
        if (!checkContext()) return false;
        // Stored as the string "true" or "false", which getBoolean reads back through its STRING
        // branch.
        return addItem(appContext, k, String.valueOf(v), fileName);
    }

    static boolean addInt(String k, int v, String fileName) {
        if (!checkContext()) return false;
        // Stored as text: 42 becomes the JSON string "42", which getInt parses back through its
        // STRING branch.
        return addItem(appContext, k, String.valueOf(v), fileName);
    }

    static boolean delete(String k, String fileName) {
        if (!checkContext()) return false;
        return removeItem(appContext, k, fileName);
    }

    static boolean clearFile(String fileName) {
        if (!checkContext()) return false;
        // Overwrites the file with an empty object; an absent file is created by the stream
        // without the file-count check that createFile applies.
        return writeJsonFile(appContext, fileName, new JSONObject());
    }

    /**
     * Returns false for an existing file, so existing data is never overwritten here. With a.json,
     * b.json and c.json present, creating d.json fails the cap of 3.
     */
    static boolean createFile(Context context, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (file.exists()) {
            return false;
        }

        if (countExistingFiles(context) >= MAX_FILE) {
            Log.e(TAG, "Batas maksimal jumlah file ("+ MAX_FILE +") telah tercapai");
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The new file holds an empty object so readJsonFile can parse it straight away.
            fos.write("{}".getBytes());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Gagal membuat file: " + e.getMessage());
            return false;
        }
    }

    /**
     * Upserts one key: the file is created on demand, then read, changed and rewritten whole.
     * Returns false when the file cannot be created, read or written, or when a cap is hit.
     */
    static boolean addItem(Context context, String k, String v, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists()) {
            if (countExistingFiles(context) >= MAX_FILE) {
                Log.e(TAG, "Tidak bisa menambahkan item karena file belum ada dan batas jumlah file sudah tercapai");
                return false;
            }
            if (!createFile(context, fileName)) {
                return false;
            }
        }

        try {
            // readJsonFile yields null on any read or parse error, and the file is then left as
            // it is.
            JSONObject jsonObject = readJsonFile(context, fileName);
            if (jsonObject == null) return false;
            // A new key is refused once 35 keys exist, but replacing the value of an existing key
            // is still allowed, since the count does not grow.
            if (!jsonObject.has(k) && jsonObject.length() >= MAX_KEYS_PER_FILE) {
                Log.e(TAG, "File sudah mencapai batas maksimal key (" + MAX_KEYS_PER_FILE + ")");
                return false;
            }

            // Measured before this write: a file of exactly 2,097,152 bytes passes and one of
            // 2,097,153 is refused, so the rewritten file can end up above the cap by the new
            // entry.
            if (file.length() > MAX_FILE_SIZE) {
                Log.e(TAG, "Ukuran file melebihi batas maksimum (" + MAX_FILE_SIZE + " byte)");
                return false;
            }

            jsonObject.put(k, v);
            return writeJsonFile(context, fileName, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Removing an absent key still rewrites the unchanged object and returns true; a missing or
     * unparsable file gives false.
     */
    static boolean removeItem(Context context, String k, String fileName) {
        try {
            JSONObject jsonObject = readJsonFile(context, fileName);
            if (jsonObject == null) return false;
            jsonObject.remove(k);
            return writeJsonFile(context, fileName, jsonObject);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads the whole file into memory. Lines are joined without separators, which JSON tolerates
     * between tokens. Any failure, including a missing file, gives null.
     */
    private static JSONObject readJsonFile(Context context, String fileName) {
        StringBuilder jsonString = new StringBuilder();
        File file = new File(context.getExternalFilesDir(null), fileName);
        try (FileInputStream fis = new FileInputStream(file)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            reader.close();
            return new JSONObject(jsonString.toString());
        } catch (Exception e) {
            Log.e(TAG, "Gagal membaca file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Opening the stream creates or truncates the file, so the object replaces its whole content.
     */
    private static boolean writeJsonFile(Context context, String fileName, JSONObject jsonObject) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(jsonObject.toString().getBytes());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Gagal menulis file: " + e.getMessage());
            return false;
        }
    }

    /**
     * listFiles gives null when the directory cannot be listed, which counts as zero.
     */
    private static int countExistingFiles(Context context) {
        File[] files = context.getExternalFilesDir(null).listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".json")) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * Streams tokens instead of building a JSONObject. Numbers and booleans come back as text, so
     * true becomes "true"; a null, object or array value gives null, as do a missing file, a
     * missing key or a parse error.
     */
    private static String getStringStreamed(Context context, String key, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists()) return null;

        try (FileInputStream fis = new FileInputStream(file)) {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            String result = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(key)) {
                    JsonToken token = reader.peek();
                    if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                        result = reader.nextString();
                    } else if (token == JsonToken.BOOLEAN) {
                        result = String.valueOf(reader.nextBoolean());
                    } else {
                        reader.skipValue();
                    }
                    // Returning here skips endObject; try-with-resources still closes the stream.
                    return result;
                } else {
                    // Skips the whole value, nested objects or arrays included, so the next token
                    // is a name again.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getStringStreamed error: " + e.getMessage());
            return null;
        }
    }

    /**
     * True for a boolean true or a string equal to "true" ignoring case; any other token, a
     * missing key or file, or a parse error gives false, so false cannot tell an absent key from a
     * stored false.
     */
    private static boolean getBooleanStreamed(Context context, String key, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists()) return false;

        try (FileInputStream fis = new FileInputStream(file)) {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            boolean result = false;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(key)) {
                    JsonToken token = reader.peek();
                    if (token == JsonToken.BOOLEAN) {
                        result = reader.nextBoolean();
                    } else if (token == JsonToken.STRING) {
                        result = Boolean.parseBoolean(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    return result;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getBooleanStreamed error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Accepts numbers and strings such as "42", the form addInt stores. Text that Integer.parseInt
     * rejects, such as "3.5" or "3000000000", throws, and the catch turns that into 0, the same as
     * a missing key or file.
     */
    private static int getIntStreamed(Context context, String key, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists()) return 0;

        try (FileInputStream fis = new FileInputStream(file)) {
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            int result = 0;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(key)) {
                    JsonToken token = reader.peek();
                    if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
                        result = Integer.parseInt(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                    return result;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getIntStreamed error: " + e.getMessage());
            return 0;
        }
    }

}
