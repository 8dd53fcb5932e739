package callback;

import installer.InstallStepListener;

/**
 * Install step listener that ignores the start event, for callers that need no step updates.
 */
public class EmptyCallback implements InstallStepListener {
    @Override
    public void onStart() {
        // Nothing to do here
    }
}
