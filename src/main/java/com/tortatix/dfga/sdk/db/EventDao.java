/*
 * Wraps ORMLite's runtime-exception DAO for Event, giving EventDBManager insert if absent, read
 * all ordered by id, delete all, and delete by list.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tortatix.dfga.sdk.bean.Event;

import java.sql.SQLException;
import java.util.List;

public final class EventDao {

    private RuntimeExceptionDao<Event, Long> dao;

    private EventDBHelper helper;


    public EventDao(EventDBHelper helper) {
        this.helper = helper;
        if (this.dao == null) {
            // Taken from the helper handed in; EventDBManager creates a new EventDao each time it
            // opens.
            this.dao = this.helper.getRuntimeExceptionDao(Event.class);
        }
    }


    public final Event createEvent(Event event) throws SQLException {
        // Writes the event only when no row shares its id, and returns whichever row is stored.
        return this.dao.createIfNotExists(event);
    }

    public final List<Event> queryEvents() throws SQLException {
        QueryBuilder<Event, Long> queryBuilder = this.dao.queryBuilder();
        queryBuilder.orderBy("id", true);
        return queryBuilder.query();
    }

    public final int deleteUploaded() throws SQLException {
        // Without a where clause the delete builder clears the whole table and returns the number
        // of rows removed.
        return this.dao.deleteBuilder().delete();
    }

    /**
     * Removes only the given rows, by id, and returns the count removed.
     */
    public final int deleteUploaded(List<Event> uploaded) throws SQLException {
        return this.dao.delete(uploaded);
    }
}
