package com.hihonor.dataupdate;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionDatabaseManager;
import com.hihonor.dataupdate.db.VersionDatabaseManager2;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Test data for the resource update tests: a fresh version database per test and stored versions.
 */
public final class DataUpdateTestSupport {
    private DataUpdateTestSupport() {
    }

    /** Drops the database singletons so that each test opens its own database. */
    public static void resetDatabase() {
        ReflectionHelpers.setStaticField(VersionDatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VersionDatabaseManager2.class, "instance", null);
    }

    /** Waits up to fifteen seconds for work the app hands to its thread pool, running the main looper. */
    public static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Stores one version found for a caller, as a search answer would. */
    public static NewVersionComponent storeVersion(String caller, int packageType, String versionId, int status) {
        NewVersionComponent component = new NewVersionComponent();
        component.setCallProcessName(caller);
        component.setVersionPackageType(packageType);
        component.setVersionId(versionId);
        component.setLocalVersionId("local-" + versionId);
        component.setItemId("item-" + versionId);
        component.setVersionNumber("2.0");
        component.setStatus(status);
        VersionDao.insertOrUpdateComponents(Collections.singletonList(component));
        return component;
    }
}
