/*
 * Lazy singleton whose constructor parses the pay points from the app assets. It needs IUtils'
 * application context, which SFOnlineHelper.onCreate sets before it calls getInstance.
 */
package com.belsanex.cn.ganga.youliang.config;

import com.belsanex.cn.ganga.base.IUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay points, read once from the asset "paypoints.txt": one "type,value,size,name" line each,
 * "#" starting a comment.
 */
public final class ConfigLoader {
	/**
	 * Set by the channel callbacks: true after an account switch has already logged in.
	 */
	public static boolean switchLoggedIn = false;

	private static ConfigLoader instance;
	private final List<ConfigEntry> entries = new ArrayList<ConfigEntry>();

	private ConfigLoader() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				IUtils.getApplicationContext().getAssets().open("paypoints.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// The limit of 4 keeps commas in the name: "1001,gold,600,600 gold, extra" gives
				// the name "600 gold, extra".
				String[] fields = line.split(",", 4);
				ConfigEntry entry = new ConfigEntry();
				// A line with fewer than four fields, or with a non-numeric type or size, throws a
				// RuntimeException that leaves getInstance unwrapped.
				entry.type = Integer.parseInt(fields[0].trim());
				entry.value = fields[1].trim();
				entry.size = Integer.parseInt(fields[2].trim());
				entry.name = fields[3].trim();
				entries.add(entry);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Throws IllegalStateException when the pay points cannot be read.
	 */
	public static synchronized ConfigLoader getInstance() {
		// When construction throws, instance stays null, so the next call reads the file again.
		if (instance == null) {
			try {
				instance = new ConfigLoader();
			} catch (IOException e) {
				throw new IllegalStateException("pay points not readable", e);
			}
		}
		return instance;
	}

	public List<ConfigEntry> getEntries() {
		// Gives the loaded list itself, so a change made by one caller is seen by all.
		return entries;
	}
}
