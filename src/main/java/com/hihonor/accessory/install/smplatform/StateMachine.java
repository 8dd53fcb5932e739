package com.hihonor.accessory.install.smplatform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.basemodule.log.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hierarchical state machine run on the given looper; messages go to the current state first, then
 * up through its parents.
 */
public class StateMachine {

    private static final String TAG = "ins:SMpf:";
    /**
     * Quit is recognized only when both this what and the private token match, so a user message
     * with what -999 is handled normally.
     */
    private static final int MESSAGE_QUIT = -999;
    private StateMachineHandler mHandler;

    /**
     * Perform the initialization work of the state machine.
     */
    public StateMachine(@NonNull Looper looper) throws AccInstallException {
        mHandler = new StateMachineHandler(looper, this);
    }

    /**
     * The handler is nulled on destroy, so every call made after quitting throws instead of
     * posting.
     */
    private void checkHandler() throws AccInstallException {
        if (mHandler == null) {
            throw new AccInstallException(AccInstallException.AccessoryExceptionType
                    .STATE_MACHINE_HANDLER_ERROR);
        }
    }

    private void checkMessage(Message message) throws AccInstallException {
        if (message == null) {
            throw new AccInstallException(AccInstallException.AccessoryExceptionType
                    .STATE_MACHINE_STATE_ERROR);
        }
    }

    /**
     * Request a transition to the given state; the transition is performed after the
     * next message has been handled.
     */
    public void transitionTo(@NonNull BaseState state) throws AccInstallException {
        checkHandler();
        // Only records the target; the exit and enter hooks run after the message being handled
        // returns.
        mHandler.setDestState(state);
    }

    /**
     * Add a state at the top level of the state machine.
     */
    public final void addState(BaseState state)
            throws AccInstallException {
        addState(state, null);
    }

    /**
     * Add a state as a child of the parent state; the parent is added first if needed.
     */
    public final void addState(BaseState state, BaseState parent)
            throws AccInstallException {

        if (state == null) {
            throw new AccInstallException(AccInstallException.AccessoryExceptionType
                    .STATE_MACHINE_STATE_ERROR);
        }
        checkHandler();
        // A parent that has not been added yet is added at the top level first.
        mHandler.addStateInternal(state, parent);
    }

    /**
     * Returns an empty message targeted at the state machine.
     */
    public final Message obtainMessage() throws AccInstallException {
        checkHandler();
        return Message.obtain(mHandler);
    }

    /**
     * Returns a message with the given what, targeted at the state machine.
     */
    public final Message obtainMessage(int what)
            throws AccInstallException {
        checkHandler();
        return Message.obtain(mHandler, what);
    }

    /**
     * Returns a message with the given what and arg1, targeted at the state machine.
     */
    public final Message obtainMessage(int what, int arg1)
            throws AccInstallException {
        checkHandler();
        return Message.obtain(mHandler, what, arg1, 0);
    }

    /**
     * Returns a message with the given what, arg1 and arg2, targeted at the state machine.
     */
    public final Message obtainMessage(int what, int arg1, int arg2)
            throws AccInstallException {
        checkHandler();
        return Message.obtain(mHandler, what, arg1, arg2);
    }

    /**
     * Returns a message with the given what, arg1, arg2 and obj, targeted at the state machine.
     */
    public final <T> Message obtainMessage(
            int what, int arg1, int arg2, T obj) throws AccInstallException {
        checkHandler();
        return Message.obtain(mHandler, what, arg1, arg2, obj);
    }

    /**
     * Returns a message with the given what and obj, targeted at the state machine.
     */
    public final <T> Message obtainMessage(int what, T obj)
            throws AccInstallException {
        checkHandler();
        return Message.obtain(mHandler, what, obj);
    }

    /**
     * Quit the state machine.
     */
    public final void quit() {
        if (mHandler == null) {
            return;
        }
        // The quit message goes to the front of the queue, so it is handled before messages
        // already pending.
        mHandler.sendQuitMessage();
    }

    /**
     * Remove any pending messages for the specified service from the state machine.
     * All messages with what == what are deleted.
     */
    public final void removeMessages(int what)
            throws AccInstallException {
        checkHandler();
        mHandler.removeMessages(what);
    }

    /**
     * Sends a message with the given what to the state machine.
     */
    public void sendMessage(int what) throws AccInstallException {
        sendMessage(obtainMessage(what));
    }

    /**
     * Sends a message with the given what and arg1 to the state machine.
     */
    public void sendMessage(int what, int arg1) throws AccInstallException {
        sendMessage(obtainMessage(what, arg1));
    }

    /**
     * Sends a message with the given what, arg1 and arg2 to the state machine.
     */
    public void sendMessage(int what, int arg1, int arg2)
            throws AccInstallException {
        sendMessage(obtainMessage(what, arg1, arg2));
    }

    /**
     * Sends a message with the given what, arg1, arg2 and obj to the state machine.
     */
    public <T> void sendMessage(int what, int arg1, int arg2, T obj)
            throws AccInstallException {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * Sends a message with the given what and obj to the state machine.
     */
    public <T> void sendMessage(int what, T obj) throws AccInstallException {
        sendMessage(obtainMessage(what, obj));
    }

    /**
     * Sends a message to the state machine to process a message.
     */
    public void sendMessage(Message message) throws AccInstallException {
        checkMessage(message);
        checkHandler();
        // The message must come from obtainMessage so that its target is this handler.
        mHandler.sendMessage(message);
    }

    /**
     * Sends a message with the given what, arg1 and arg2 to the state machine after a delay.
     */
    public void sendMessageDelayed(int what, int arg1, int arg2, long delayMillis)
            throws AccInstallException {
        sendMessageDelayed(obtainMessage(what, arg1, arg2), delayMillis);
    }

    /**
     * Sends a message with the given what, arg1, arg2 and obj to the state machine after a delay.
     */
    public <T> void sendMessageDelayed(int what, int arg1, int arg2, T obj, long delayMillis)
            throws AccInstallException {
        sendMessageDelayed(obtainMessage(what, arg1, arg2, obj), delayMillis);
    }

    /**
     * Sends a message with the given what and arg1 to the state machine after a delay.
     */
    public void sendMessageDelayed(int what, int arg1, long delayMillis)
            throws AccInstallException {
        sendMessageDelayed(obtainMessage(what, arg1), delayMillis);
    }

    /**
     * Sends a message with the given what to the state machine after a delay.
     */
    public void sendMessageDelayed(int what, long delayMillis)
            throws AccInstallException {
        sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    /**
     * Sends a message with the given what and obj to the state machine after a delay.
     */
    public <T> void sendMessageDelayed(int what, T obj, long delayMillis)
            throws AccInstallException {
        sendMessageDelayed(obtainMessage(what, obj), delayMillis);
    }

    /**
     * Delay the corresponding number of milliseconds to send a
     * message to a state machine to process a message;
     */
    public void sendMessageDelayed(Message message, long delayMillis)
            throws AccInstallException {
        checkMessage(message);
        checkHandler();
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Set the initial state.
     */
    public final void setInitialState(@NonNull BaseState initialState)
            throws AccInstallException {
        checkHandler();
        // The state must already be added, otherwise this throws. No onEnter is called for the
        // initial state.
        mHandler.setInitialStateInternal(initialState);
    }

    /**
     * All dispatching and transitions happen on the looper thread, in handleMessage.
     */
    private static class StateMachineHandler extends Handler {
        private StateMachine mStateMachine;
        private boolean mDestroyed = false;
        private BaseState mInitialState;
        private BaseState mDestState;

        /**
         * State -> StateInfo
         */
        private Map<BaseState, StateInfo> mStateInfo = new ConcurrentHashMap<>();
        /**
         * The top state.
         */
        private BaseState mTopState = new NoOpState();

        private StateMachineHandler(Looper looper, StateMachine stateMachine)
                throws AccInstallException {
            super(looper);
            mStateMachine = stateMachine;
            // The root is registered first so a quit can always find its StateInfo.
            addStateInternal(mTopState, null);
        }

        /**
         * Add the state to state machine as a child state of parent state; the parent state is added
         * first if it is not known yet. Add state to the top of state machine if parent is null.
         */
        private final StateInfo addStateInternal(@NonNull BaseState state, BaseState parent)
                throws AccInstallException {
            StateInfo parentStateInfo = null;
            if (parent != null) {
                parentStateInfo = mStateInfo.get(parent);
                // A parent found this way becomes a top-level state, with no parent of its own.
                if (parentStateInfo == null) {
                    // Recursively add our parent as a state for this state.
                    parentStateInfo = addStateInternal(parent, null);
                }
            }
            // Determine if the state has already been added.
            StateInfo stateInfo = mStateInfo.get(state);
            if (stateInfo == null) {
                stateInfo = new StateInfo();
                mStateInfo.put(state, stateInfo);
            }

            // Parent does not match, throw.
            if ((stateInfo.getParent() != null) && (stateInfo.getParent() != parentStateInfo)) {
                throw new AccInstallException(AccInstallException.AccessoryExceptionType
                        .STATE_MACHINE_STATE_ERROR);
            }

            // Update parent information
            stateInfo.setState(state);
            stateInfo.setParent(parentStateInfo);
            // Adding a state again resets its active flag, even if it is the current state.
            stateInfo.setActive(false);
            return stateInfo;
        }

        /**
         * Clean up.
         */
        private void destroy() {
            // Quits the looper, which stops every handler on that looper, not just this one.
            getLooper().quit();
            // Clearing the owner's handler makes later calls fail in checkHandler.
            mStateMachine.mHandler = null;
            mStateInfo.clear();
            mStateMachine = null;
            mInitialState = null;
            mDestState = null;
            mDestroyed = true;
        }

        /**
         * Check quit message.
         */
        private boolean isQuitMessage(Message message) {
            return (message.what == MESSAGE_QUIT) && (message.obj == QUIT_TOKEN);
        }

        /**
         * Perform state transition.
         */
        private void performTransitions() {
            if (mDestState == null) {
                return;
            }

            // Requesting the current state again does nothing, so onExit and onEnter are not run.
            if (mDestState == mInitialState) {
                return;
            }

            LogUtil.logDebug("ACC_OUC", TAG + " from state:" + mInitialState + " to state:" + mDestState);

            // Exit first.
            if (mInitialState != null) {
                // The old state's exit runs before the new state's enter.
                mInitialState.onExit();
                StateInfo stateInfo = mStateInfo.get(mInitialState);
                if (stateInfo != null) {
                    stateInfo.setActive(false);
                }
            }

            // Enter new state.
            mInitialState = mDestState;
            mInitialState.onEnter();
            StateInfo stateInfo = mStateInfo.get(mDestState);
            if (stateInfo != null) {
                stateInfo.setActive(true);
            }
            // A state's onEnter may call transitionTo again; this recursion follows the chain, and
            // returns once the destination equals the current state.
            performTransitions();

            // Check whether it is the top state.
            if ((mDestState != null) && mDestState == mTopState) {
                destroy();
            }
        }

        /**
         * Process a message by passing it to the destination state and then up its parents
         * until one of them handles it.
         */
        private void processMsg(Message message) {
            // The current state is looked up through mDestState, which equals the entered state
            // once transitions have run.
            StateInfo stateInfo = mStateInfo.get(mDestState != null ? mDestState : mTopState);
            if (stateInfo == null) {
                return;
            }
            if (!isQuitMessage(message)) {
                do {
                    boolean isProcessed = stateInfo.getState().handleMessage(message);
                    if (isProcessed) {
                        return;
                    }
                    // If no state in the chain handles the message, it is dropped without error.
                    stateInfo = stateInfo.getParent();
                } while (stateInfo != null);
            } else {
                //设置为top状态
                setDestState(mTopState);
            }
        }

        /**
         * Send the quit message to the front of message queue.
         * Message with what=MESSAGE_QUIT, obj=QUIT_TOKEN.
         */
        private void sendQuitMessage() {
            sendMessageAtFrontOfQueue(obtainMessage(MESSAGE_QUIT, QUIT_TOKEN));
        }

        /**
         * Set the initial state and mark it active.
         */
        private void setInitialStateInternal(BaseState initialState)
                throws AccInstallException {
            // Setting both fields the same keeps performTransitions from running enter hooks for
            // the initial state.
            mDestState = initialState;
            mInitialState = initialState;
            StateInfo stateInfo = mStateInfo.get(initialState);
            for (Map.Entry<BaseState, StateInfo> entry : mStateInfo.entrySet()) {
                LogUtil.logDebug("ACC_OUC", TAG + " stateInfoMap:" + entry.getValue());
            }

            LogUtil.logDebug("ACC_OUC", TAG + " initialState:" + initialState);

            if (stateInfo == null) {
                throw new AccInstallException(AccInstallException.AccessoryExceptionType
                        .STATE_MACHINE_STATE_ERROR);
            }
            stateInfo.setActive(true);
        }

        /**
         * Set target state.
         */
        private void setDestState(BaseState destState) {
            mDestState = destState;
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            // Ignore msg if we have quit.
            if (mDestroyed) {
                return;
            }

            // Dispatch comes before transitions, so a transition requested while handling a
            // message takes effect after that handler returns.
            processMsg(msg);
            performTransitions();

            super.handleMessage(msg);
        }

        /**
         * The root state never handles anything, so every message is ignored at the top.
         */
        private static class NoOpState extends BaseState {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                return false;
            }
        }

        private static final Object QUIT_TOKEN = new Object();
    }

}
