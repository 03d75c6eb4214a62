/*
 * Public facade bound to one file: the constructor passes the context and the file name, given a
 * ".json" suffix when it lacks one, to the inherited init, and each typed add, get, delete and
 * clear method forwards straight to an inherited method.
 */
package keystore.internal.local;

import android.content.Context;

public class Store extends lang.InternalStore {

    public Store(Context context, String fileName) {


        init(context,withJsonExtension(fileName));

    }
    /**
     * Null gives the empty string; "prefs" becomes "prefs.json" and "prefs.json" stays as is. The
     * test is case-sensitive, so "prefs.JSON" becomes "prefs.JSON.json".
     */
    private String withJsonExtension(String fileName) {
        if (fileName == null) return "";
        return fileName.endsWith(".json") ? fileName : fileName + ".json";
    }
    public boolean addString(String k, String v) {
        return addItem(k, v);
    }
    public boolean addBoolean(String k, boolean v) {
        return addBoolean2(k, v);
    }
    public boolean addInt(String k, int v) {
        return addInt2(k, v);
    }
    public boolean addFloat(String k, float v) {
        return addFloat2(k, v);
    }
    public float getFloat(String k) {
        return getFloat2(k);
    }
    public String getString(String k) {
        return getItem(k);
    }
    public boolean getBoolean(String k) {
        return getBoolean2(k);
    }
    public int getInt(String k) {
        return getInt2(k);
    }
    public boolean delete(String k) {
        return delete2(k);
    }
    public boolean clearFile() {
        return clearFile2();
    }
}
