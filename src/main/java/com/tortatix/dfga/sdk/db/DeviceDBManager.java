/*
 * Serializes all access to the stored DeviceInfo rows behind one shared instance. It can save a
 * row, read every row in id order, and delete either all rows or a given list. Each data method
 * locks the instance, calls ensureOpen for a fresh DAO and makes one DeviceDao call. A caught
 * SQLException becomes a logged null or false.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.util.Logger;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public final class DeviceDBManager {
    private static DeviceDBManager instance;
    private Context context;
    private DeviceDao dao;
    private SQLiteDatabase database;
    private WeakReference<DeviceDBHelper> helperRef;

    public static DeviceDBManager getInstance(Context context) {
        synchronized (DeviceDBManager.class) {
            if (instance == null) {
                instance = new DeviceDBManager();
            }
            // Each call overwrites the context with the caller's application context. ensureOpen
            // uses that context whenever it has to build a new helper.
            instance.context = context.getApplicationContext();
            return instance;
        }
    }

    /**
     * Runs before every operation. It opens the writable database and builds a new DAO each time.
     * The helper is held only weakly, and built again once it is collected.
     */
    private void ensureOpen() throws SQLException {
        // Public methods already hold this monitor, and Java monitors are reentrant, so locking
        // again here does not block.
        synchronized (this) {
            DeviceDBHelper helper = this.helperRef == null ? null : this.helperRef.get();
            if (helper == null) {
                helper = new DeviceDBHelper(context);
                this.helperRef = new WeakReference<DeviceDBHelper>(helper);
            }
            this.database = helper.getWritableDatabase();
            this.dao = new DeviceDao(helper);
        }
    }

    public final List<DeviceInfo> getUnUploadDevices() {
        synchronized (this) {
            List<DeviceInfo> deviceInfos;
            try {
                ensureOpen();
                deviceInfos = this.dao.queryDevices();
            } catch (SQLException e) {
                Logger.error("DeviceDBManager", "error when getUnUploadDeviceInfos : " + e.getMessage());
                // Failure yields null, not an empty list, so callers must tell the two apart.
                deviceInfos = null;
            }
            return deviceInfos;
        }
    }

    public final boolean saveDevice(DeviceInfo deviceInfo) {
        synchronized (this) {
            try {
                ensureOpen();
                // createIfNotExists returns the stored row, so a row whose id already exists also
                // gives true without a second write.
                return this.dao.createDevice(deviceInfo) != null;
            } catch (SQLException e) {
                Logger.error("DeviceDBManager", "error when saveDevice : " + e.getMessage());
                return false;
            }
        }
    }

    public final boolean deleteUploadedDevices() {
        synchronized (this) {
            try {
                ensureOpen();
                // The DAO deletes every row, not a selected set. An empty table yields 0 and so
                // false, even though nothing failed.
                return this.dao.deleteUploaded() > 0;
            } catch (SQLException e) {
                Logger.error("DeviceDBManager", "error when deleteUploadedDevices : " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Deletes only the rows of an uploaded batch, so rows saved during the upload stay.
     */
    public final boolean deleteUploadedDevices(List<DeviceInfo> uploaded) {
        synchronized (this) {
            try {
                ensureOpen();
                // Rows are matched by id. A list of 3 rows that are already gone deletes 0 and
                // returns false, while any positive count returns true.
                return this.dao.deleteUploaded(uploaded) > 0;
            } catch (SQLException e) {
                Logger.error("DeviceDBManager", "error when deleteUploadedDevices : " + e.getMessage());
                return false;
            }
        }
    }
}
