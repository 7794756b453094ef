/*
 * Plain fields that ConfigLoader fills from one line of paypoints.txt, in the order the line gives
 * them.
 */
package com.belsanex.cn.ganga.youliang.config;

/**
 * One pay point: the channel's product id (type), the game's item name (value), the total price
 * in fen it stands for (size, 0 for any price) and its description (name).
 */
public class ConfigEntry {
	public int type;
	public String value;
	public int size;
	public String name;
}
