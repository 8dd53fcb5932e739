/*
 * Tests how AutoCheckService.parseCheckResult turns a check answer into firmware rows. A row
 * appears only for a type-2 update package of a status-0 result whose versionId is also in
 * versionList. The name comes from the target component and the URL from the matching versionList
 * entry. Status codes and malformed input map either to an empty list or to null.
 */
package com.hihonor.android.tallavex.check.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How a check answer becomes firmware rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckResultParsingTest {
    /**
     * Only "a" meets every condition: "b" is type 5 in the status-0 result, "gone" is missing from
     * versionList, and the type-2 "b" belongs to a status-3 result. So exactly one row is
     * expected.
     */
    private static final String ANSWER = "{\"status\":0,\"result\":{"
            + "\"versionList\":[{\"versionId\":\"a\",\"versionNumber\":\"8.1.0.5\",\"url\":\"http://h/a/\"},"
            + "{\"versionId\":\"b\",\"versionNumber\":\"8.1.0.5\",\"url\":\"http://h/b/\"}],"
            + "\"blVersionCheckResults\":[{\"status\":0,"
            + "\"targetBlComponents\":[{\"versionPackageType\":2,\"displayVersionNumber\":\"OS 8.1\"}],"
            + "\"updatePackages\":[{\"versionPackageType\":2,\"versionId\":\"a\"},"
            + "{\"versionPackageType\":5,\"versionId\":\"b\"},{\"versionPackageType\":2,\"versionId\":\"gone\"}]},"
            + "{\"status\":3,\"updatePackages\":[{\"versionPackageType\":2,\"versionId\":\"b\"}]}]}}";

    @Test
    public void keepsSystemPackagesOfTopLevelResults() {
        List<ContentValues> rows = AutoCheckService.parseCheckResult(ANSWER);
        assertEquals(1, rows.size());
        assertEquals("a", rows.get(0).getAsString("fw_version_id"));
        assertEquals("OS 8.1", rows.get(0).getAsString("fw_name"));
        assertEquals("http://h/a/", rows.get(0).getAsString("fw_url"));
    }

    @Test
    public void noVersionAndErrors() {
        // Status 1 gives an empty list, while -1, a status-0 answer without a result, and non-JSON
        // text all give null, so the two outcomes must be told apart with isEmpty and null checks.
        assertTrue(AutoCheckService.parseCheckResult("{\"status\":1}").isEmpty());
        assertNull(AutoCheckService.parseCheckResult("{\"status\":-1}"));
        assertNull(AutoCheckService.parseCheckResult("{\"status\":0}"));
        assertNull(AutoCheckService.parseCheckResult("not json"));
    }
}
