package com.tortatix.dfga.sdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;

//obj->json_str
//json_str->obj
public final class JsonUtil
{
	public static String toJson(HashMap map)
    throws JSONException
	{
		Gson gson = new Gson();
		String json = gson.toJson(map);
		return json;
	}

	/**
	 * An object as JSON text. A String is taken to be JSON text already and is given back as it
	 * is, so an event's stored extras go out once serialized.
	 */
	public static String toJsonText(Object source)
    throws JSONException
	{
		return source instanceof String ? (String) source : new Gson().toJson(source);
	}

	public static HashMap fromJson(String json)
    throws JSONException
	{
		Gson gson = new Gson();
		// A raw HashMap token lets Gson choose value types itself, so JSON numbers come back as
		// Double.
		Type typeOfT = (new TypeToken<HashMap>() {}).getType();
		HashMap map = gson.fromJson(json, typeOfT);
		return map;
	}
	
}
