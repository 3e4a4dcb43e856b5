/*
 * Logging plugin that writes three kinds of log through AsyncDao adapters, each over its own local
 * table. The adapters are built in onCreate. The builders returned by addActionLog, addSysLog and
 * log capture the adapter current at call time, so they must not be requested before onCreate
 * runs. onStart records an app version change and registers lifecycle callbacks that log each
 * resume and pause. onExecuteTask handles dispatch tasks by sending a log client's request and
 * blocking until it answers.
 */
package jp.co.cyberagent.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.BLog;

public class Mine extends Plugin {
  private static final String TAG                   = Mine.class.getCanonicalName();

  public static final  String ID_SPACE_AS          = "as";

  public static final  String ID_SPACE_NP          = "np";

  public static final  int    MINE_LOG_MAX_BUFFER  = 20;

  public static final  int    TASK_DISPATCH_LOG   = 0x01;

  protected final String mMineId;

  private AsyncDao<ActionLog> mAsyncActionLogDaoAdapter;
  private MineLogTable        mActionLogDao;

  private AsyncDao<MapMineLog> mAsyncSimpleLogDaoAdapter;
  private MapMineLogTable      mSimpleLogDao;

  private AsyncDao<SysLog> mAsyncSysLogDaoAdapter;
  private SysLogTable      mSysLogDao;

  protected Mine(@NonNull String mineId) {
    mMineId = mineId;
  }

  @NonNull
  public static Mine create(@NonNull String mineId) {
    return new Mine(mineId);
  }

  @NonNull
  private String syslogMineId(@NonNull Base.Environment environment) {
    return environment == Base.Environment.PRODUCT ? "YOUR_PRODUCT_SYSLOG_MINE_ID" : "YOUR_STAGING_SYSLOG_MINE_ID";
  }

  @NonNull
  public static Mine to() {
    // Throws IllegalArgumentException before Base exists, and PluginException if no Mine was
    // registered.
    return Plugin.getPlugin(Mine.class);
  }

  @NonNull
  public ActionLogBuilder addActionLog() {
    return new ActionLogBuilder(this, mAsyncActionLogDaoAdapter);
  }

  @NonNull
  public SysLogBuilder addSysLog() {
    // Sys logs take a mine id chosen by environment, not mMineId.
    return new SysLogBuilder(this, syslogMineId(Base.to().getEnvironment()), mAsyncSysLogDaoAdapter);
  }

  @NonNull
  public SimpleLogBuilder log() {
    return new SimpleLogBuilder(this, mAsyncSimpleLogDaoAdapter);
  }

  @Override
  protected void onExecuteTask(Object obj) {
    super.onExecuteTask(obj);
    // Objects other than Task are ignored once the superclass hook has run.
    if (!(obj instanceof Task)) {
      return;
    }

    Task task = (Task) obj;
    // Only TASK_DISPATCH_LOG is acted on; other types fall through silently. Its payload must be
    // an AbstractLogClient, or the cast throws ClassCastException.
    switch (task.type) {
      case TASK_DISPATCH_LOG:
        dispatchLog((AbstractLogClient) task.payload);
    }

  }

  private void dispatchLog(AbstractLogClient client) {
    // Blocks the calling thread until the request's callback fires or 5000 ms pass. Result and
    // error are both discarded, and a timeout does not cancel the request. An interruption is
    // logged and the method returns.
    final CountDownLatch latch = new CountDownLatch(1);
    client.request().done(new Callback<Boolean, ApiException>() {
      @Override
      public void onResult(@Nullable Boolean result, @Nullable ApiException error) {
        latch.countDown();
      }
    });

    try {
      latch.await(5000, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      BLog.v(TAG, e);
    }
  }

  @Override
  protected void onCreate(Context context, Base base) {
    super.onCreate(context, base);

    mActionLogDao = new MineLogTable(context);
    mAsyncActionLogDaoAdapter = new AsyncDao<>(mActionLogDao);

    mSimpleLogDao = new MapMineLogTable(context);
    mAsyncSimpleLogDaoAdapter = new AsyncDao<>(mSimpleLogDao);

    mSysLogDao = new SysLogTable(context);
    mAsyncSysLogDaoAdapter = new AsyncDao<>(mSysLogDao);
  }

  @NonNull @Override
  protected Async<Void, AsyncException> onStart(Context context, Base base) {
    addAppVersionUpdateLog(context);

    // Requires the application context to be an Application. Each call registers another set of
    // callbacks.
    Application app = (Application) context.getApplicationContext();
    app.registerActivityLifecycleCallbacks(new ActivityLogCallbacks());

    return super.onStart(context, base);
  }

  private void addAppVersionUpdateLog(Context context) {
    String newAppVersion = Util.getVersionName(context);
    String oldAppVersion = CabasePreferences.getInstance(context).getAppVersionName();

    // TextUtils.equals treats two nulls as equal. With no stored version and a current "1.2", a
    // log is written with old_version null. When the versions match, nothing is written.
    if (!TextUtils.equals(newAppVersion, oldAppVersion)) {
      doAddAppVersionUpdateLog(context, newAppVersion, oldAppVersion);
    }
  }

  private void doAddAppVersionUpdateLog(Context context, String newAppVersion,
                                        String oldAppVersion) {
    BLog.v(TAG, "App version updated from %s to %s.", oldAppVersion, newAppVersion);

    // The new version is saved before the log is queued, so the update is logged at most once per
    // version change.
    CabasePreferences.getInstance(context).setAppVersionName(newAppVersion);

    Map<String, Object> contents = new HashMap<>();
    contents.put("old_version", oldAppVersion);
    contents.put("new_version", newAppVersion);

    this.addActionLog()
        .actionType("update_application")
        .version("0-0-1")
        .contents(contents)
        .activeUser(false)
        .build()
        .queue()
        .done();
  }

  private class ActivityLogCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Keyed by activity.toString(): a resume stores the time and the matching pause removes it.
     */
    private final Map<String, Long> activityStartTimes = new HashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
      Map<String, Object> contents = new ConcurrentHashMap<>();
      Long time = 0L;

      String key = activity.toString();
      // A pause with no recorded resume logs active_time 0. For example, resumed at 10000 ms and
      // paused at 73500 ms gives (73500-10000)/1000 = 63 seconds, truncated by integer division.
      if (activityStartTimes.containsKey(key)) {
        long startTime = activityStartTimes.get(key);
        time = (new Date().getTime() - startTime) / 1000;

        activityStartTimes.remove(key);
      }

      // A negative duration, as when the clock moves backwards, is logged as 0.
      contents.put("active_time", time >= 0 ? time : 0);

      Mine.this.addActionLog().actionType("stop_application").version("0-0-1")
          .contents(contents).build().queue().done();
    }

    @Override
    public void onActivityResumed(Activity activity) {
      Map<String, Object> contents = new HashMap<>();
      // A second resume of the same activity before its pause overwrites the earlier start time.
      activityStartTimes.put(activity.toString(), (new Date()).getTime());

      Mine.this.addActionLog().actionType("launch_application").version("0-0-1")
          .contents(contents).build().queue().done();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
  }

  /**
   * Pairs a task type such as TASK_DISPATCH_LOG with the object onExecuteTask casts for that type.
   */
  static class Task {
    public int    type;
    public Object payload;

    public Task(int type, Object payload) {
      this.type = type;
      this.payload = payload;
    }
  }
}
