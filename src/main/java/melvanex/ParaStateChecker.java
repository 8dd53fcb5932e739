/*
 * Sorts a task's parameter components by their numeric download state and sends task actions to
 * the shared thread pool. The checks read only getDownloadState and keep no state of their own. An
 * empty or null list never counts as finished, failed or initial.
 */
package melvanex;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers questions about the download states of a task's components and runs its actions.
 * States: 0 not started, 1/2/10 interrupted, downloading, paused, 4 failed, 5 downloaded, 7 to 9
 * install stages.
 */
public class ParaStateChecker {
    /**
     * Runs a task action on the thread pool.
     */
    public void runAction(Runnable action) {
        ThreadPoolManager.getInstance().execute(action);
    }

    /**
     * The components whose download succeeded (state 5).
     */
    public List<ParaComponent> filterSuccessful(List<ParaComponent> components) {
        List<ParaComponent> result = new ArrayList<>();
        for (ParaComponent component : components) {
            // Null entries are skipped instead of failing the filter. The input order is kept.
            if (component != null && component.getDownloadState() == 5) {
                result.add(component);
            }
        }
        return result;
    }

    /**
     * True when no component is still to download: each has failed (4) or got further (5 and on).
     */
    public boolean isAllFinished(List<ParaComponent> components) {
        // An empty or null list counts as not finished, so a task with nothing in it is never
        // reported as done.
        if (components == null || components.isEmpty()) {
            return false;
        }
        for (ParaComponent component : components) {
            int state = component.getDownloadState();
            // A component is still in progress when its state is below 5 (other than 4) or is 10.
            // Example: states [4, 7] give true, and [5, 10] give false because of the 10.
            if (state != 4 && (state < 5 || state == 10)) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllFailed(List<ParaComponent> components) {
        return allInState(components, 4);
    }

    public boolean isAllInit(List<ParaComponent> components) {
        return allInState(components, 0);
    }

    /**
     * True only when the list has at least one component and every component is in the given
     * state. The first mismatch ends the loop.
     */
    private static boolean allInState(List<ParaComponent> components, int state) {
        if (components == null || components.isEmpty()) {
            return false;
        }
        for (ParaComponent component : components) {
            if (component.getDownloadState() != state) {
                return false;
            }
        }
        return true;
    }
}
