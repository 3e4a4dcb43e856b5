/*
 * Two-stage executor. sendMessage queues a message on a background looper thread, whose handler
 * passes it to dispatch, which submits onExecute to a fixed-size pool of background-priority
 * threads. Subclasses implement onExecute, keyed by the message's what code. With a pool size of
 * one, tasks run one at a time in the order their messages arrive. After shutdown, messages that
 * still reach the handler are dropped instead of submitted.
 */
package jp.co.cyberagent.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class MessageExecutor {

    @SuppressWarnings("unused")
    private static final String TAG = "MessageExecutor";

    private final MessageHandler handler;

    private final WorkerPool executor;

    private final LooperThread thread;

    private static class PriorityThread extends Thread {
        @Override
        public void run() {
            // The priority is set inside run so it applies to the new thread itself, not to the
            // thread that created it.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }

        public PriorityThread(Runnable r) {
            super(r);
        }
    }

    private static class PriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r);
        }
    }

    static class WorkerPool extends ThreadPoolExecutor {
        WorkerPool(int poolSize) {
            // Core and maximum size are equal and the queue is unbounded, so the pool never grows
            // past poolSize and extra tasks wait their turn.
            super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory());
        }
    }

    static class MessageHandler extends Handler {
        private final MessageExecutor owner;

        MessageHandler(Looper looper, MessageExecutor owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            owner.dispatch(msg.what, msg.obj);
        }
    }

    static class LooperThread extends HandlerThread {
        LooperThread(String name) {
            super(name, Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    protected MessageExecutor(String name, int poolSize) {
        executor = new WorkerPool(poolSize);
        thread = new LooperThread(name);

        // The thread must be started before getLooper, which waits until the looper exists.
        thread.start();
        handler = new MessageHandler(thread.getLooper(), this);
    }

    public void shutdown() {
        executor.shutdown();
        thread.quit();
    }

    protected void dispatch(final int what, final Object object) {
        // Without this check, a submit to the shut-down pool would be rejected with an exception.
        if (isShutdown()) return;

        submitTask(new Runnable() {
            @Override
            public void run() {
                onExecute(what, object);
            }
        });
    }

    abstract void onExecute(int what, Object object);

    protected Future<?> submitTask(Runnable task) {
        return executor.submit(task);
    }

    protected boolean isShutdown() {
        return executor.isShutdown();
    }

    protected void sendMessage(int what, Object object) {
        handler.sendMessage(handler.obtainMessage(what, object));
    }
}
