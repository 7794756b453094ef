/*
 * Wraps ORMLite's runtime-exception DAO for DeviceInfo with the four calls DeviceDBManager makes:
 * insert if absent, read all in id order, delete all, and delete a given list.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tortatix.dfga.sdk.bean.DeviceInfo;

import java.sql.SQLException;
import java.util.List;

public final class DeviceDao {
    private RuntimeExceptionDao<DeviceInfo, Long> dao;
    private DeviceDBHelper helper;

    public DeviceDao(DeviceDBHelper helper) {
        this.helper = helper;
        if (this.dao == null) {
            // The DAO comes from the helper passed in, and DeviceDBManager builds a new DeviceDao
            // for every operation.
            this.dao = this.helper.getRuntimeExceptionDao(DeviceInfo.class);
        }
    }

    public final DeviceInfo createDevice(DeviceInfo deviceInfo) throws SQLException {
        // Inserts unless a row with the same id exists; either way the stored row is returned.
        return this.dao.createIfNotExists(deviceInfo);
    }

    public final List<DeviceInfo> queryDevices() throws SQLException {
        QueryBuilder<DeviceInfo, Long> queryBuilder = this.dao.queryBuilder();
        queryBuilder.orderBy("id", true);
        return queryBuilder.query();
    }

    public final int deleteUploaded() throws SQLException {
        // No where clause is added, so every DeviceInfo row is deleted and the count of removed
        // rows is returned.
        return this.dao.deleteBuilder().delete();
    }

    /**
     * Removes only the given rows, by id, and returns the count removed.
     */
    public final int deleteUploaded(List<DeviceInfo> uploaded) throws SQLException {
        return this.dao.delete(uploaded);
    }
}
