/*
 * Persists a small mixed list of strings, ints and booleans as one JSON array in a file named
 * after the array plus ".ary" in the app's internal files directory, and caps how many distinct
 * array names this class has open at once. The constructor records the name in a static set and
 * creates the file with "[]" when absent. close removes the name. Each public operation reads and
 * parses the whole file through readArrayFile. Each change rewrites the whole file through
 * writeArrayFile, so no data is cached between calls.
 */
package keystore.array.internal;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import lang.MaxActiveArrayException;

import org.json.JSONArray;
import org.json.JSONException;

public class Array {
	/**
	 * Upper bound on the index an add may set, so a file grown only by these add methods holds at
	 * most 30 items; checked in isIndexValid.
	 */
	private static final int MAX_ARRAY_SIZE = 30;
	private static final int MAX_ACTIVE_ARRAYS = 3;
	/**
	 * Static, so it is shared by every instance of this class and guarded by locking on the set. A
	 * name already present does not use another slot; close is the only thing that frees one.
	 */
	private static final Set<String> activeArrayNames = new HashSet<>();
    private static final String TAG = "KeyStoreLite_External";
    private final Context appContext;
    private final File arrayFile;
    
	public Array(Context context, String arrayName) {
		this.appContext = context.getApplicationContext();
		synchronized (activeArrayNames) {
			// Three registered names block any new fourth name, e.g. with {a, b, c} opening "a"
			// works and "x" throws. Registration happens before file creation and is not undone if
			// that fails.
			if (activeArrayNames.size() >= MAX_ACTIVE_ARRAYS && !activeArrayNames.contains(arrayName)) {
				throw new MaxActiveArrayException();
			}
			activeArrayNames.add(arrayName);
		}
		this.arrayFile = new File(appContext.getFilesDir(), arrayName + ".ary");
		ensureArrayFileExists();
	}
	
	/**
	 * Seeding "[]" lets the first read parse to an empty array; an IOException is only logged, and
	 * a file still missing then reads as empty.
	 */
	private void ensureArrayFileExists() {
		if (!arrayFile.exists()) {
			try (FileOutputStream fos = new FileOutputStream(arrayFile)) {
				fos.write("[]".getBytes());
			} catch (IOException e) {
				Log.e(TAG, "Gagal membuat file array: " + e.getMessage());
			}
		}
	}

	// Method menambah string
    public boolean addString(String data, int index) {
        // The check is against the cap of 30, not the stored length, so writing beyond the end is
        // allowed and handled by padding.
        if (!isIndexValid(index)) {
            return false;
        }
        try {
            JSONArray dataArray = readArrayFile();
            if (dataArray == null) {
                return false;
            }
            // Appends "" until the index exists, e.g. length 1 and index 3 appends at 1, 2 and 3,
            // and the put below then replaces slot 3; an existing value there is overwritten, not
            // shifted.
            while (dataArray.length() <= index) {
                dataArray.put("");
            }
            dataArray.put(index, data);
            // Returns writeArrayFile's result, true only if the full array was written.
            return writeArrayFile(dataArray);
        } catch (Exception e) {
            Log.e(TAG, "Gagal menambah string ke array: " + e.getMessage());
            return false;
        }
    }

	// Method menambah interger
	public boolean addInt(int data, int index) {
        if (!isIndexValid(index)) {
            return false;
        }
        try {
            JSONArray dataArray = readArrayFile();
            if (dataArray == null) {
                return false;
            }
            // Padding uses 0 here, so filler types follow whichever add method extended the array.
            while (dataArray.length() <= index) {
                dataArray.put(0);
            }
            dataArray.put(index, data);
            return writeArrayFile(dataArray);
        } catch (Exception e) {
            Log.e(TAG, "Gagal menambah int ke array: " + e.getMessage());
            return false;
        }
    }

    // Method menambah boolean
	public boolean addBoolean(boolean data, int index) {
        if (!isIndexValid(index)) {
            return false;
        }
        try {
            JSONArray dataArray = readArrayFile();
            if (dataArray == null) {
                return false;
            }
            // Padding uses false here.
            while (dataArray.length() <= index) {
                dataArray.put(false);
            }
            dataArray.put(index, data);
            return writeArrayFile(dataArray);
        } catch (Exception e) {
            Log.e(TAG, "Gagal menambah boolean ke array: " + e.getMessage());
            return false;
        }
    }

    // Method mengambil string
    public String getString (int index) {
        JSONArray dataArray = readArrayFile();
        String result = "";
        // Out-of-range indexes, an unreadable file and conversion errors all return "", the same
        // as a stored empty string.
        if (dataArray != null && index >= 0 && index < dataArray.length()) {
            try {
                result = dataArray.getString(index);
            } catch (JSONException e) {
                Log.e(TAG, "Error getString: " + e.getMessage());
            }
        }
        return result;
    }

    // Method mengambil integer
    public int getInt (int index) {
        JSONArray dataArray = readArrayFile();
        int result = 0;
        // All failures return 0, the same as a stored 0.
        if (dataArray != null && index >= 0 && index < dataArray.length()) {
            try {
                result = dataArray.getInt(index);
            } catch (JSONException e) {
                Log.e(TAG, "Error getInt: " + e.getMessage());
            }
        }
        return result;
    }

    // Method mengambil boolean
    public boolean getBoolean (int index) {
        JSONArray dataArray = readArrayFile();
        boolean result = false;
        // All failures return false, the same as a stored false.
        if (dataArray != null && index >= 0 && index < dataArray.length()) {
            try {
                result = dataArray.getBoolean(index);
            } catch (JSONException e) {
                Log.e(TAG, "Error getBoolean: " + e.getMessage());
            }
        }
        return result;
    }

    // Method mengambil data string dengan nilai start end dimulai dari 0
    public String[] getAllString(int start, int end) {
        JSONArray dataArray = readArrayFile();
        if (dataArray == null) {
            return new String[0];
        }
        // Bounds are clamped and inclusive, e.g. with 4 items start -1 and end 9 become 0 and 3,
        // giving 4 values; an empty array makes end -1, and the check below returns an empty
        // array.
        if (start < 0) {
            start = 0;
        }
        if (end >= dataArray.length()) {
            end = dataArray.length() - 1;
        }
        if (start > end) {
            return new String[0];
        }

        String[] result = new String[end - start + 1];
        for (int i = start, j = 0; i <= end; i++, j++) {
            // optString uses the "" fallback instead of throwing, so no try is needed.
            result[j] = dataArray.optString(i, "");
        }
        return result;
    }

    // Method untuk mengambil data integer dengan nilai start end dimulai dari 0
    public int[] getAllInt(int start, int end) {
        JSONArray dataArray = readArrayFile();
        if (dataArray == null) {
            return new int[0];
        }
        if (start < 0) {
            start = 0;
        }
        if (end >= dataArray.length()) {
            end = dataArray.length() - 1;
        }
        if (start > end) {
            return new int[0];
        }

        int[] result = new int[end - start + 1];
        try {
            for (int i = start, j = 0; i <= end; i++, j++) {
                // optInt returns 0 for any slot it cannot read as an int.
                result[j] = dataArray.optInt(i, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Gagal mengambil semua integer: " + e.getMessage());
        }
        return result;
    }

    // Method mengambil semua data boolean dengan nilai start index dan end index dimulai dari 0
    public boolean[] getAllBoolean(int start, int end) {
        JSONArray dataArray = readArrayFile();
        if (dataArray == null) {
            return new boolean[0];
        }
        if (start < 0) {
            start = 0;
        }
        if (end >= dataArray.length()) {
            end = dataArray.length() - 1;
        }
        if (start > end) {
            return new boolean[0];
        }

        boolean[] result = new boolean[end - start + 1];
        try {
            for (int i = start, j = 0; i <= end; i++, j++) {
                // optBoolean returns false for any slot it cannot read as a boolean.
                result[j] = dataArray.optBoolean(i, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Gagal mengambil semua boolean: " + e.getMessage());
        }
        return result;
    }

    // Metode untuk menghapus data berdasarkan index dengan index dimulia dari 0
    public boolean remove(int index) {
        try {
            JSONArray dataArray = readArrayFile();
            if (dataArray == null) {
                return false;
            }
            // Bounded by the stored length, not the cap of 30.
            if (index < 0 || index >= dataArray.length()) {
                Log.e(TAG, "Index remove di luar batas array.");
                return false;
            }
            // Rebuilds the array without the removed item, so later items move down, e.g. removing
            // 0 from [x, y] writes [y].
            JSONArray newDataArray = new JSONArray();
            for (int i = 0; i < dataArray.length(); i++) {
                if (i != index) {
                    newDataArray.put(dataArray.get(i));
                }
            }
            return writeArrayFile(newDataArray);
        } catch (Exception e) {
            Log.e(TAG, "Gagal menghapus item dari array: " + e.getMessage());
            return false;
        }
    }

    // Method untuk menghapus semua data
    public boolean clearArray() {
        try {
            JSONArray emptyArray = new JSONArray();
            // Writes "[]" over the file; the name stays registered.
            return writeArrayFile(emptyArray);
        } catch (Exception e) {
            Log.e(TAG, "Gagal menghapus semua item dari array: " + e.getMessage());
            return false;
        }
    }
    
	// Method untuk tutup array.
	public void close() {
		synchronized (activeArrayNames) {
			// Strips ".ary" from the file name to get back the registered name; the instance can
			// still read and write the file afterwards.
			activeArrayNames.remove(arrayFile.getName().replace(".ary", ""));
		}
	}
	
    // Method validator index
	private boolean isIndexValid(int index) {
        if (index < 0 || index >= MAX_ARRAY_SIZE) {
            Log.e(TAG, "Index melebihi batas 0-" + (MAX_ARRAY_SIZE - 1));
            return false;
        }
        return true;
    }

    // Method untuk membaca file array
    private JSONArray readArrayFile() {
        // Treated as empty; a later write creates the file.
        if (!arrayFile.exists()) {
            return new JSONArray();
        }
        try (FileInputStream fis = new FileInputStream(arrayFile)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are concatenated with no separator; writeArrayFile emits a single line, so
                // nothing it wrote is altered.
                builder.append(line);
            }
            reader.close();
            return new JSONArray(builder.toString());
        } catch (Exception e) {
            Log.e(TAG, "Gagal membaca file array: " + e.getMessage());
            // An unreadable or malformed file gives null, so no add overwrites it.
            return null;
        }
    }	

    // Method untuk menulis data ke file array
    private boolean writeArrayFile(JSONArray dataArray) {
        // FileOutputStream truncates before writing, so the given array fully replaces the file
        // contents.
        try (FileOutputStream fos = new FileOutputStream(arrayFile)) {
            fos.write(dataArray.toString().getBytes());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Gagal menulis file array: " + e.getMessage());
            return false;
        }
    }
}
