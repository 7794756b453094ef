/*
 * Gives the process one synchronized gateway to the stored Event rows. It can save an event, read
 * all events ordered by id, and delete either the whole table or a chosen list. Each data method
 * takes the instance lock, calls ensureOpen to get a fresh EventDao, delegates one call, and
 * reports a caught SQLException as a logged null or false.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public final class EventDBManager {

    private static EventDBManager instance;
    private Context context;
    private EventDao dao;
    private SQLiteDatabase database;
    private WeakReference<EventDBHelper> helperRef;


    public static EventDBManager getInstance(Context context) {
        synchronized (EventDBManager.class) {
            if (instance == null) {
                instance = new EventDBManager();
            }
            // The stored context is replaced on every call by the caller's application context;
            // ensureOpen needs it only when a new helper must be built.
            instance.context = context.getApplicationContext();
            return instance;
        }
    }


    /**
     * Runs before every operation. It opens the writable database and builds a new DAO each time.
     * The helper is held only weakly, and built again once it is collected.
     */
    private void ensureOpen() throws SQLException {
        // The calling method already owns this lock; because Java monitors are reentrant, entering
        // again is allowed.
        synchronized (this) {
            EventDBHelper helper = this.helperRef == null ? null : this.helperRef.get();
            if (helper == null) {
                helper = new EventDBHelper(context);
                this.helperRef = new WeakReference<EventDBHelper>(helper);
            }
            this.database = helper.getWritableDatabase();
            this.dao = new EventDao(helper);
        }
    }


    /**
     * 获取未上传的事件列表
     */
    public final List<Event> getUnUploadEvents() {
        synchronized (this) {
            List<Event> events;
            try {
                ensureOpen();
                events = this.dao.queryEvents();
            } catch (SQLException e) {
                Logger.error("EventDBManager", "error when getUnUploadEvents : " + e.getMessage());
                // Callers receive null on failure and a possibly empty list on success.
                events = null;
            }
            return events;
        }
    }


    /**
     * 保存事件
     */
    public final boolean saveEvent(final Event event) {
        synchronized (this) {
            try {
                ensureOpen();
                // createIfNotExists hands back the existing row when the id is taken, so a
                // repeated save still reports true.
                return dao.createEvent(event) != null;
            } catch (SQLException e) {
                Logger.error("EventDBManager", "error when saveEvent : " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 删除已经上传的事件列表
     */
    public final boolean deleteUploadedEvents() {
        synchronized (this) {
            try {
                ensureOpen();
                // Deletes the entire table, so a table with no rows gives a count of 0 and returns
                // false.
                return this.dao.deleteUploaded() > 0;
            } catch (SQLException e) {
                Logger.error("EventDBManager", "error when deleteUploadedEvents : " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Deletes only the rows of an uploaded batch, so rows saved during the upload stay.
     */
    public final boolean deleteUploadedEvents(List<Event> uploaded) {
        synchronized (this) {
            try {
                ensureOpen();
                // Only the ids in the list matter. For example, 5 matching rows give a count of 5
                // and true, while an empty match gives false.
                return this.dao.deleteUploaded(uploaded) > 0;
            } catch (SQLException e) {
                Logger.error("EventDBManager", "error when deleteUploadedEvents : " + e.getMessage());
                return false;
            }
        }
    }
}
