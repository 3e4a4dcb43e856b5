/*
 * Single-worker MessageExecutor that drives Base's plugins. initialize runs setupPlugins on the
 * main thread, and setupPlugins ends by scheduling the start message. startPlugins and each later
 * plugin task then run one at a time on the worker thread. Message code -2 starts the plugins, and
 * RUN_TASK delivers a payload to a plugin's onExecuteTask.
 */
package jp.co.cyberagent.base;

import android.os.Handler;

class PluginExecutor extends MessageExecutor {

    PluginExecutor() {
        super("BaseExecutor", 1);
    }

    @Override
    void onExecute(int what, Object object) {
        switch (what) {
            case Task.RUN_TASK:
                runTask((Task) object);
                break;

            // start plugins
            case -2:
                startPlugins((Base) object);
                break;

            default:
                break;
        }
    }

    public void stop(Base base) {
        // The network monitor is stopped through the main handler, while the shutdown below takes
        // effect at once; messages that reach the handler afterwards are dropped.
        Base.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                BaseInitializer.stopNetworkMonitor();
            }
        });

        shutdown();
    }

    public void initialize(final Base base) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseInitializer.setupPlugins(base, PluginExecutor.this);
            }
        };

        Handler handler = Base.MAIN_HANDLER;
        // Runs inline when already on the main looper's thread and posts otherwise, so setup runs
        // on the main thread either way.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void executeTask(Plugin plugin, Object payload) {
        sendMessage(Task.RUN_TASK, new Task(plugin, payload));
    }

    private void runTask(Task task) {
        // Tasks with no plugin are ignored.
        if (task != null && task.plugin != null) {
            task.plugin.onExecuteTask(task.payload);
        }
    }

    private void startPlugins(Base base) {
        BaseInitializer.startPlugins(base);
    }

    public void scheduleStart(Base base) {
        sendMessage(-2, base);
    }

    private static class Task {
        static final int RUN_TASK = 1;
        final Object payload;
        final Plugin plugin;

        Task(Plugin plugin, Object object) {
            this.plugin = plugin;
            this.payload = object;
        }
    }
}
