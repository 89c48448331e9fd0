/*
 * Runs posted tasks one at a time, in posting order, on a Handler bound to a looper. Only the head
 * of taskQueue is ever scheduled. postDelayed schedules it when the queue was empty and no task
 * runs, and after each task runs, the next is scheduled either as a delayed message or, for post,
 * as a one-shot idle handler. taskQueue is also the lock that guards the delays map.
 */
package com.we.sdk.core.internal.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A task queue run by a Handler on the current thread's looper.
 */
public final class MainThreadExecutor {
    private Looper looper;
    private QueueHandler handler;
    private LinkedList<Runnable> taskQueue = new LinkedList<Runnable>();
    private Map<Runnable, Long> delays = new LinkedHashMap<Runnable, Long>();
    private MessageQueue messageQueue;
    private boolean running;

    /**
     * Create a new executor bound to the main looper, or to the current thread's looper
     * when not called from the main thread. A thread without a looper gets one prepared, which
     * that thread then runs with Looper.loop().
     */
    public MainThreadExecutor() {
        if(isMainThread()) {
            looper = Looper.getMainLooper();
        } else {
            try {
                Looper.prepare();
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Error e2) {
                e2.printStackTrace();
            }
            looper = Looper.myLooper();
        }
        // myQueue belongs to the calling thread, so tasks added with post run when that thread's
        // queue goes idle.
        messageQueue = Looper.myQueue();
        handler = new QueueHandler(looper);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run after the
     * specified amount of time elapses.
     *
     * @param r The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable will be executed.
     */
    public void postDelayed(@NonNull Runnable r, long delayMillis) {
        synchronized(taskQueue) {
            taskQueue.add(r);
            delays.put(r, delayMillis);
            // A delay counts from when the previous task finishes. Posting A with 100 ms and then
            // B with 50 ms runs A at about 100 ms and B about 50 ms after that.
            if(taskQueue.size() == 1 && !running) {
                dispatchNext();
            }
        }
    }

    /**
     * Causes the Runnable r to be added to the message queue. The runnable will be run
     * when the message queue becomes idle.
     *
     * @param r The Runnable that will be executed.
     */
    public void post(@NonNull Runnable r) {
        // The wrapper marks the task for idle dispatch, and dispatchNext tells the two kinds apart
        // by type.
        postDelayed(new RunnableWrapper(r), 0);
    }

    /**
     * Removes a Runnable from the message queue.
     *
     * @param r The Runnable to remove from the message handling queue.
     */
    public void remove(Runnable r) {
        synchronized(taskQueue) {
            Runnable head = taskQueue.peek();
            while(taskQueue.remove(r));
            delays.remove(r);
            // tasks given to post() are queued inside a RunnableWrapper
            for (Iterator<Runnable> it = taskQueue.iterator(); it.hasNext(); ) {
                Runnable next = it.next();
                if (next instanceof RunnableWrapper && ((RunnableWrapper) next).runnable == r) {
                    it.remove();
                    delays.remove(next);
                }
            }
            // while no task runs, the head is scheduled: when it was removed, the new head takes its place
            if (!running && head != null && head != taskQueue.peek()) {
                handler.removeMessages(1);
                messageQueue.removeIdleHandler(handler);
                dispatchNext();
            }
        }
    }

    private void dispatchNext() {
        if(taskQueue.size() > 0) {
            Runnable next = taskQueue.getFirst();
            if(next instanceof RunnableWrapper) {
                this.messageQueue.addIdleHandler(handler);
            } else {
                this.handler.sendEmptyMessageDelayed(1, delays.get(next));
            }
        }
    }

    class QueueHandler extends Handler implements MessageQueue.IdleHandler {
        QueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Runnable runnable = null;
            synchronized(taskQueue) {
                if(taskQueue.size() == 0) {
                    return;
                }

                // The task is taken under the lock but run outside it, so other threads can post
                // while it runs.
                runnable = taskQueue.removeFirst();
                if(!taskQueue.contains(runnable)) {
                    delays.remove(runnable);
                }
                running = true;
            }
            // a task that throws must not leave running set, or no later post would be scheduled
            try {
                runnable.run();
            } finally {
                synchronized(taskQueue) {
                    running = false;
                    dispatchNext();
                }
            }
        }

        @Override
        public boolean queueIdle() {
            handleMessage(null);
            // Returning false removes the idle handler after one task; dispatchNext adds it again
            // for the next idle-posted task.
            return false;
        }
    }

    class RunnableWrapper implements Runnable {
        private Runnable runnable;

        RunnableWrapper(Runnable r) {
            this.runnable = r;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }
}
