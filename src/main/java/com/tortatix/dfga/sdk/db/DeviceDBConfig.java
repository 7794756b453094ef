/*
 * Names Event as the only table class for ORMLite's config-file generation utility.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.tortatix.dfga.sdk.bean.DeviceInfo;

public final class DeviceDBConfig extends OrmLiteConfigUtil {
    public static Class<?>[] configClasses = {DeviceInfo.class};
}
