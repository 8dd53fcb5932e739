/*
 * Decides how often update reminders repeat, using a policy string of comma-separated
 * "hours:count" segments that defaults to "0:1,24:3". scheduleRefreshRemindPolicy runs
 * refreshRemindPolicy on a pool thread. That method stores the policy of the component with the
 * largest total count in ParaPreferences and, once the stored polling time has passed, sets the
 * next reminder alarm. getNextRemindHours reads the stored policy to turn the number of skipped
 * reminders into the next interval.
 */
package g1;

import android.text.TextUtils;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.ParaRemindHelper;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import torvano.ParaNoticeDispatcher;
import torvano.TorvaNo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import para.alarm.scheduler.AlarmScheduler;

public class RemindPolicy2 {
    public static final String SEPARATOR_COMMA = ",";
    public static final String SEPARATOR_COLON = ":";
    public static final String DEFAULT_REMIND_POLICY = "0:1,24:3";

    /**
     * Maps the "Normal" notice to a type: 1 if installable, 2 if install is pending, otherwise -1.
     * It returns ParaRemindHelper's count for that type, which refreshRemindPolicy uses as an
     * interval in hours.
     */
    private static int getNoticeRemindType() {
        int type = -1;
        TorvaNo torvaNo = new ParaNoticeDispatcher().getTaskMap().get("Normal");
        if (torvaNo != null) {
            if (torvaNo.isInstallable()) {
                type = 1;
            } else if (torvaNo.isInstallPending()) {
                type = 2;
            } else {
                LogUtil.logInfo("PARA_OUC", "notice is not download or install type");
            }
        }
        return ParaRemindHelper.getRemindCountText(type);
    }

    /**
     * Walks the segments in order with a running total of their counts and returns the hours of
     * the first segment whose total exceeds skipCount. With "0:1,24:3", skip 0 gives 0, skips 1 to
     * 3 give 24, and skip 4 or more gives -1 because it reaches the total count of 4. A
     * non-numeric field also gives -1, and segments without a colon are ignored.
     */
    public static int getNextRemindHours(int skipCount) {
        String policyStr = ParaPreferences.getInstance().getRemindPolicy();
        String[] policies = (TextUtils.isEmpty(policyStr) ? "0:1,24:3" : policyStr).split(SEPARATOR_COMMA);
        try {
            // parseSegmentHours returns each segment's count, so this sum is the total number of
            // reminders the policy allows.
            if (skipCount >= Arrays.stream(policies).mapToInt(policy -> parseSegmentHours(policy)).sum()) {
                return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        int nextHours = -1;
        try {
            int lastDays = 0;
            for (String policy : policies) {
                String[] item = policy.split(SEPARATOR_COLON);
                if (item.length > 1) {
                    int hours = Integer.parseInt(item[0]);
                    lastDays += Integer.parseInt(item[1]);
                    if (skipCount < lastDays) {
                        nextHours = hours;
                        return nextHours;
                    }
                }
            }
        } catch (NumberFormatException e) {
            LogUtil.logError("PARA_OUC", "getNextRemindHours exception");
        }
        return nextHours;
    }

    /**
     * Picks the component whose policy has the largest total count, so "0:2,12:5" (weight 7) wins
     * over "0:1,24:3" (weight 4). An empty or null list gives "", while a chosen component with an
     * empty policy gives the default. A non-numeric count throws NumberFormatException out of this
     * method.
     */
    public static String getMaxRemindPolicy(List<ParaComponent> components) {
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return "";
        }
        Optional<ParaComponent> maxOpt = components.stream().max(Comparator.comparingInt(component -> getRemindWeight(component)));
        String policyStr = "";
        if (maxOpt.isPresent()) {
            ParaComponent maxRemindPolicyComponent = maxOpt.get();
            policyStr = maxRemindPolicyComponent.getRemindPolicy();
        }
        return TextUtils.isEmpty(policyStr) ? "0:1,24:3" : policyStr;
    }

    /**
     * Components without a policy weigh 0, so any component that has a valid policy outranks them.
     */
    private static int getRemindWeight(ParaComponent component) {
        if (TextUtils.isEmpty(component.getRemindPolicy())) {
            return 0;
        }
        String[] policies = component.getRemindPolicy().split(SEPARATOR_COMMA);
        return Arrays.stream(policies).map(policy -> parseSegmentWeight(policy)).mapToInt(Integer::intValue).sum();
    }

    private static Integer parseSegmentWeight(String policy) {
        int weight = 0;
        String[] freq = policy.split(SEPARATOR_COLON);
        if (freq.length > 1) {
            weight = 0 + Integer.parseInt(freq[1]);
        }
        return weight;
    }

    private static int parseSegmentHours(String policy) {
        int hours = 0;
        String[] time = policy.split(SEPARATOR_COLON);
        if (time.length > 1) {
            hours = Integer.parseInt(time[1]);
        }
        return hours;
    }

    /**
     * The policy is stored even when no alarm is set. Once the polling time has passed, the
     * reminder is due intervalHours after that polling time. The remaining time is truncated to
     * whole hours, and an overdue reminder gets an alarm of 0. For example, polling time T, an
     * interval of 24 h and now at T + 10.5 h leave 13.5 h, so the alarm is set for 13.
     */
    private static void refreshRemindPolicy(List<ParaComponent> components) {
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }
        ParaPreferences.getInstance().setRemindPolicy(getMaxRemindPolicy(components));
        long remindPollingTime = ParaPreferences.getInstance().getRemindPollingTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime > remindPollingTime) {
            int intervalHours = getNoticeRemindType();
            LogUtil.logInfo("PARA_OUC", "refreshRemindPolicy intervalHours:" + intervalHours);
            if (intervalHours == -1) {
                return;
            }
            // The long literal makes the multiplication 64-bit, so large hour counts do not
            // overflow int.
            long remindTime = intervalHours * 3600000L;
            long remindTime2 = remindTime + remindPollingTime;
            if (remindTime2 > currentTime) {
                int hour = (int) ((remindTime2 - currentTime) / 3600000L);
                LogUtil.logInfo("PARA_OUC", "refreshRemindPolicy remindTime:" + remindTime2 + ",currentTime:" + currentTime + ",nextHours:" + hour);
                AlarmScheduler.getInstance().setRemindAlarm(hour);
                return;
            }
            AlarmScheduler.getInstance().setRemindAlarm(0);
        }
    }

    /**
     * Returns at once. The list is read later on a pool thread, so changes made to it after this
     * call can be seen by the refresh.
     */
    public static void scheduleRefreshRemindPolicy(final List<ParaComponent> components) {
        ThreadPoolManager.getInstance().execute(() -> refreshRemindPolicy(components));
    }
}
