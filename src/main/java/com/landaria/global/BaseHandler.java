/*
 * Main-thread handler that runs the action registered for each message's what, and holds messages
 * back while paused. Callers take a fresh code from getMessageId, register an action with
 * addAction or the constructor, and send messages with that what; handleMessage looks the action
 * up and runs it, ignoring codes with no action. Between pause and resume, arriving messages are
 * copied into a queue, and resume sends them again in arrival order.
 */
package com.landaria.global;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the action registered for each message's what. While paused (after onSaveInstanceState)
 * messages are kept and replayed on resume, so fragment commits never run on a saved state.
 */
public class BaseHandler extends Handler {
    /**
     * Shared by every handler and starting at 1, so the codes it hands out do not repeat within
     * the process.
     */
    private static final AtomicInteger sMessageIds = new AtomicInteger(1);

    private final SparseArray<Action> mActions = new SparseArray<>();
    private final List<Message> mQueue = new ArrayList<>();
    private boolean mPaused;

    public interface Action {
        void onAction();
    }

    public static int getMessageId() {
        return sMessageIds.getAndIncrement();
    }

    public BaseHandler(Integer what, Action action) {
        super(Looper.getMainLooper());
        if (what != null && action != null) {
            addAction(what, action);
        }
    }

    public void addAction(int what, Action action) {
        mActions.put(what, action);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        while (!mQueue.isEmpty()) {
            sendMessage(mQueue.remove(0));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (mPaused) {
            // A copy is needed because the looper recycles msg once handleMessage returns, which
            // would wipe a queued original.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            mQueue.add(copy);
            return;
        }
        Action action = mActions.get(msg.what);
        if (action != null) {
            action.onAction();
        }
    }
}
