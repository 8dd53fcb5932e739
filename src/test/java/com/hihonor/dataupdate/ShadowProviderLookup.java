/*
 * Shadows ApplicationPackageManager so that getProviderInfo called with ComponentInfoFlags answers
 * from the packages installed in Robolectric's package manager, by delegating to the int-flags
 * lookup.
 */
package com.hihonor.dataupdate;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The platform's provider lookup on this host: Robolectric answers getProviderInfo only with int
 * flags; the app asks with ComponentInfoFlags (the real call reaches a null package service), so
 * this one answers from the same installed packages.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowProviderLookup extends ShadowApplicationPackageManager {
    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    protected ProviderInfo getProviderInfo(ComponentName component, PackageManager.ComponentInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        // The long flag value is cast to int, so only its low 32 bits reach the int overload.
        return getProviderInfo(component, (int) flags.getValue());
    }
}
