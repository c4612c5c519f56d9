package com.sylanix.apps.tamil.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book of store.json's "Books", or an app of its "Promotions" (then packageName is set).
 */
public class BookData {
    public int id;
    public String title;
    public String published;
    public int size;
    public String packageName;

    public void setData(JSONObject json) throws JSONException {
        id = json.getInt("id");
        title = json.getString("title");
        published = json.getString("published");
        size = json.getInt("size");
    }

    public void setAppData(JSONObject json) throws JSONException {
        title = json.getString("title");
        packageName = json.getString("package");
        published = "";
    }
}
