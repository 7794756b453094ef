/*
 * SQLite helper for database P_DB holding one table, pData, of text records with an autoincrement
 * _id. Callers insert a record, read all of them back as maps, and delete by id or all at once.
 */
package com.belsanex.cn.ganga.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DataStore extends SQLiteOpenHelper {
	public static final String ENCODE_DATA = "encodeData";
	public static final String _ID = "_id";
	private final String TABLE_P_DATA = "pData"; // 表名
	private static final String dbName = "P_DB"; // 数据库名
	private static final int dbVersion = 1; // 数据库版本

	public DataStore(Context context) {
		super(context, dbName, null, dbVersion);
	}

	/**
	 * 删除指定数据
	 * 
	 * @param _id
	 * 
	 */
	public void del(String _id) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		String where = "_id=?";
		String[] whereValue = { _id };
		// The id is bound as an argument rather than joined into the SQL; an id with no row
		// deletes nothing.
		sqLiteDatabase.delete(TABLE_P_DATA, where, whereValue);
	}

	/**
	 * 删除所有数据
	 * 
	 */
	public void delAll() {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		sqLiteDatabase.delete(TABLE_P_DATA, null, null);
	}

	/**
	 * 插入数据
	 * 
	 * @param encodeData
	 */
	public void insert(String encodeData) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ENCODE_DATA, encodeData);
		// The insert result is ignored: a null value breaks the NOT NULL rule, and Android's
		// insert then returns -1 without throwing.
		sqLiteDatabase.insert(TABLE_P_DATA, null, cv);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the varchar length.
		String sql = "create table IF NOT EXISTS " + TABLE_P_DATA + "(" + _ID + " integer primary key autoincrement,"
				+ ENCODE_DATA + " varchar(200000) NOT NULL )";
		db.execSQL(sql);
	}

	/**
	 * Empty, so raising dbVersion later changes no existing schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 查询全部
	 */
	public Cursor queryAll() {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		// The caller owns the returned cursor and must close it; queryData does.
		Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_P_DATA, null);
		return cursor;
	}

	/**
	 * 查询数据
	 * 
	 * @return records[_id;encodeData]
	 */
	public ArrayList<HashMap<String, String>> queryData() {
		ArrayList<HashMap<String, String>> dataLst = new ArrayList<HashMap<String, String>>();
		Cursor cursor = queryAll();
		if (null == cursor)
			return dataLst;
		while (cursor.moveToNext()) {
			// getString on the integer id yields its text, so 7 becomes "7".
			String id = cursor.getString(cursor.getColumnIndex(_ID));
			String encodeData = cursor.getString(cursor.getColumnIndex(ENCODE_DATA));
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(_ID, id);
			data.put(ENCODE_DATA, encodeData);
			dataLst.add(data);
		}
		cursor.close();
		return dataLst;
	}

}
