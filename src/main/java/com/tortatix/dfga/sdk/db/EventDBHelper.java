/*
 * Opens the SQLite store for Event rows through ORMLite, creating the table when the database is
 * first created.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.bean.Event;

import java.sql.SQLException;

/**
 * The database of Event rows waiting for upload.
 */
public final class EventDBHelper extends OrmLiteSqliteOpenHelper {

    public EventDBHelper(Context context) {
        // Schema version 1 under its own file name, so events are kept apart from the device
        // store.
        super(context, "dfga_event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists keeps a repeated create from failing when the table already exists.
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so a failed create aborts opening
            // the database.
            throw new IllegalStateException(e);
        }
    }

    /**
     * An empty upgrade means a raised version leaves the event table and its rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
