/*
 * Turns JSON text into an object of the token's type, using a new Gson per call that fills only
 * fields annotated @Expose.
 */
package com.tortatix.dfga.sdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public final class JsonParser {

    public static <T> T fromJson(String json, TypeToken<T> type) throws JSONException {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(json, type.getType());
    }
}
