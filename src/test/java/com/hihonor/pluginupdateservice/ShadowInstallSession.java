/*
 * Stands in for the platform's package-installer session in Robolectric tests. Per-session state
 * is limited to the child session ids. Removed splits, committed receivers and committed session
 * ids sit in static lists that every session shares, so a test calls reset() before it starts.
 * After code under test commits a session, the test calls succeed() to send that session's
 * receiver a success result that carries its id.
 */
package com.hihonor.pluginupdateservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform's install session on this host: Robolectric's session has no removeSplit nor child
 * sessions (the real calls reach a null system session and throw), so this one records the splits
 * a session removes and the child sessions it holds, and the receivers of committed sessions, to
 * which a test sends the platform's result (Robolectric's own result carries no session id).
 */
@Implements(PackageInstaller.Session.class)
public class ShadowInstallSession extends ShadowPackageInstaller.ShadowSession {
    /**
     * Shared by all sessions and kept until reset(), so a test sees removals made on any session.
     */
    public static final List<String> REMOVED_SPLITS = new CopyOnWriteArrayList<>();

    /**
     * Kept in step with COMMITTED_IDS: commit appends to both, so equal indexes belong to the same
     * session.
     */
    public static final List<IntentSender> COMMITTED = new CopyOnWriteArrayList<>();

    private static final List<Integer> COMMITTED_IDS = new CopyOnWriteArrayList<>();

    /**
     * Per instance, so reset() does not clear it; each new session starts with no children.
     */
    private final List<Integer> children = new CopyOnWriteArrayList<>();

    @Implementation
    protected void addChildSessionId(int sessionId) {
        children.add(sessionId);
    }

    @Implementation
    protected int[] getChildSessionIds() {
        // Unboxes into a fresh array in insertion order; duplicates are kept.
        return children.stream().mapToInt(Integer::intValue).toArray();
    }

    @Implementation
    protected void removeSplit(String splitName) {
        REMOVED_SPLITS.add(splitName);
    }

    @Override
    @Implementation
    protected void commit(IntentSender statusReceiver) {
        // Runs first, so a commit that throws records neither the id nor the receiver.
        super.commit(statusReceiver);
        // Reads the private "sessionId" field by reflection, because the parent shadow keeps the
        // id there.
        COMMITTED_IDS.add(ReflectionHelpers.<Integer>getField(this, "sessionId"));
        COMMITTED.add(statusReceiver);
    }

    /** Forgets the sessions of an earlier test. */
    public static void reset() {
        REMOVED_SPLITS.clear();
        COMMITTED.clear();
        COMMITTED_IDS.clear();
    }

    /** Answers the first committed session as the platform does once it is installed. */
    public static void succeed(Context context) throws IntentSender.SendIntentException {
        // Throws IndexOutOfBoundsException if no session has committed since reset(); later
        // commits are never answered here.
        int sessionId = COMMITTED_IDS.get(0);
        COMMITTED.get(0).sendIntent(context, 0, new Intent()
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
    }
}
