/*
 * Tests the static rules of PluginUpdatePolicy and PluginNightUpdate. It groups NewVersionPlugin
 * records by network rule under each mode, extracts usable session ids, and picks the download
 * network type. It also checks which trigger codes count as night runs and how the night download
 * delay depends on the last download time.
 */
package app.plugin.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules the plugin jobs rest on: grouping by network rule, the download network choice,
 * install sessions and the night window.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdatePolicyTest {
    /**
     * Builds a plugin with a fixed package and plugin name, so only version id, status, rule
     * string and session id vary between cases.
     */
    private static NewVersionPlugin plugin(String versionId, int status, String rule, String sessionId) {
        NewVersionPlugin plugin = new NewVersionPlugin();
        plugin.setVersionId(versionId);
        plugin.setPackageName("com.example.host");
        plugin.setPluginName("baseapk");
        plugin.setStatus(status);
        plugin.setHighRuleAttr(rule);
        plugin.setWaitInstallConditionsSessionId(sessionId);
        return plugin;
    }

    @Test
    public void activePluginsAreGroupedByTheirNetworkRule() {
        List<NewVersionPlugin> plugins = Arrays.asList(plugin("a", 0, "updateNetworkType=2", "5"),
                plugin("b", 200, "", "-1"), plugin("c", 212, "updateNetworkType=2", "x"));

        // Plugins a and c carry the same updateNetworkType=2 rule, yet group 2 must hold just one
        // of them, so status decides membership as well as the rule. Plugin b has an empty rule
        // and must land in group 1.
        Map<Integer, List<NewVersionPlugin>> groups = PluginUpdatePolicy.groupByRuleKey(plugins,
                PluginUpdatePolicy.MODE_FIRST);

        assertEquals(1, groups.get(2).size());
        assertEquals("b", groups.get(1).get(0).getVersionId());
        // MODE_NONE must yield an empty map even though the plugins themselves are unchanged.
        assertTrue(PluginUpdatePolicy.groupByRuleKey(plugins, PluginUpdatePolicy.MODE_NONE).isEmpty());
        // Of the session ids "5", "-1" and "x", only 5 survives, so negative and non-numeric ids
        // are dropped.
        assertArrayEquals(new int[] {5}, PluginUpdatePolicy.getValidSessionIds(plugins));
    }

    @Test
    public void downloadNetworkFollowsTheMostPermissiveRuleOnlyInWifiModes() {
        List<Integer> roaming = Collections.singletonList(3);
        // The same rule list {3} gives Wi-Fi under MODE_FIRST but metered under MODE_SECOND, so
        // the mode can override what the rules would allow.
        assertEquals(PluginUpdatePolicy.getNetworkTypeWifi(),
                PluginUpdatePolicy.chooseDownloadNetworkType(roaming, PluginUpdatePolicy.MODE_FIRST));
        assertEquals(PluginUpdatePolicy.getNetworkTypeCellular(),
                PluginUpdatePolicy.chooseDownloadNetworkType(Collections.singletonList(2), PluginUpdatePolicy.MODE_THIRD));
        assertEquals(PluginUpdatePolicy.getNetworkTypeMetered(),
                PluginUpdatePolicy.chooseDownloadNetworkType(roaming, PluginUpdatePolicy.MODE_SECOND));
    }

    @Test
    public void nightRunsStopAndWaitByTriggerAndLastDownload() {
        assertTrue(PluginNightUpdate.isNightTriggerMode(106));
        assertFalse(PluginNightUpdate.isNightTriggerMode(101));
        assertTrue(PluginNightUpdate.shouldStopPluginNightUpdate(103));
        assertFalse(PluginNightUpdate.shouldStopPluginNightUpdate(105));

        // With no last download (0L) the delay must match the time until the night ends. Both
        // calls read the clock separately, hence the 1000 ms tolerance.
        assertEquals(PluginNightUpdate.getMillisUntilNightEnd(), PluginNightUpdate.calculateNightDownloadDelay(0L),
                1000L);
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // For a download one day ago the delay is bounded from above only: two days plus five
        // minutes.
        assertTrue(PluginNightUpdate.calculateNightDownloadDelay(dayAgo) <= 2 * 24 * 60 * 60 * 1000L + 5 * 60 * 1000L);
    }
}
