/*
 * Interface for keeping a found version's components and managing the download, install and
 * upgrade caches behind them. Each method takes its Context from the caller, and none returns a
 * result, so a failed save or clear cannot be seen through this interface.
 */
package cache;

import android.content.Context;

import com.hihonor.android.tallavex.protocol.XmlManager;

import java.util.List;

/**
 * The store of the version found and its downloaded packages, as the check and install flows
 * use it.
 */
public interface AppCacheManager {
    /**
     * Keeps the packages of the version found.
     */
    void saveComponents(List<XmlManager.NewVersionInfoXml.Component> components, Context context);

    /**
     * Forgets the version found.
     */
    void clearComponents(Context context);

    /**
     * The version ids of the version found, comma-separated.
     */
    String getVersionIds(Context context);

    /**
     * Deletes the downloaded packages.
     */
    void clearAppCache(Context context);

    /**
     * Marks the packages as to be downloaded again.
     */
    void refreshAppCache(Context context);

    void clearInstallCache(Context context);

    void clearUpgradeCache(Context context);
}
