/*
 * Holds the single process-wide Base. create() builds it from a BaseBuilderImpl, indexes the
 * plugins by concrete class and copies any auth or Parrot plugin into BaseSettings. It then passes
 * itself to the PluginExecutor's initialize. Other code reaches it through to(), which throws
 * until create has run and again after destroy. The initialization outcome goes to callbacks
 * queued before completeInitialize runs, or straight to callbacks added afterwards.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;
import jp.co.cyberagent.base.plugin.ParrotInterface;
import jp.co.cyberagent.base.util.BLog;

public class Base {
  public enum Environment {
    PRODUCT, STAGING
  }

  static final Handler MAIN_HANDLER  = new Handler(Looper.getMainLooper());
  private      static final String    TAG          = Base.class.getSimpleName();
  private static Base sBase;

  private final Context mContext;

  private List<Callback<Void, AsyncException>>    mBaseCreationCallbacks;
  private boolean mInitialized;
  private AsyncException mInitializeError;

  /**
   * Both this method and completeInitialize lock this instance, so a callback is either queued
   * before the drain or answered here at once, on the caller's thread. Success passes Async.VOID
   * with a null error; failure passes null with the error.
   */
  public synchronized void addInitializeCallback(Callback<Void, AsyncException> callback) {
    if (mInitialized) {
      callback.onResult(mInitializeError != null ? null : Async.VOID, mInitializeError);
    } else {
      mBaseCreationCallbacks.add(callback);
    }
  }

  /**
   * The outcome is recorded first, so any callback added from now on, even from inside a queued
   * callback, is answered directly by addInitializeCallback. Queued callbacks then run while this
   * lock is held, and the list is cleared. Null entries are skipped.
   */
  synchronized void completeInitialize(AsyncException e) {
    mInitializeError = e;
    mInitialized     = true;
    for (Callback<Void, AsyncException> callback : mBaseCreationCallbacks) {
      if (callback != null) {
        callback.onResult(e != null ? null : Async.VOID, e);
      }
    }

    mBaseCreationCallbacks.clear();
  }

  final BaseSettings    mSettings;
  final PluginExecutor         mBaseExecutor;
  /**
   * Keys are each plugin's runtime class, so a second plugin of the same class replaces the first.
   * Lookups must name that exact class, not a supertype.
   */
  final Map<Class<? extends Plugin>, Plugin> mPlugins     = new ConcurrentHashMap<>();

  /**
   * Does nothing when no Base exists. Afterwards to() throws, and with() again returns a builder
   * that can create a new Base.
   */
  public static void destroy() {
    if (sBase != null) {
      sBase.getExecutor().stop(sBase);
      sBase = null;
    }
  }

  @NonNull
  public static Base to() {
    if (!isSetup()) {
      throw new IllegalArgumentException("Base is not created.");
    }

    return sBase;
  }

  public static boolean isSetup() {
    return sBase != null;
  }

  public static BaseBuilder with(@NonNull Context context) {
    // When a Base already exists, the call gets a DefaultBaseBuilder instead of a BaseBuilderImpl.
    return isSetup() ? new DefaultBaseBuilder() : new BaseBuilderImpl(context);
  }

  public Environment getEnvironment() {
    return mSettings.mEnvironment;
  }

  Base(BaseBuilderImpl builder) {
    mContext                          = builder.appContext;
    mSettings                         = new BaseSettings(builder.debug, builder.environment);
    mSettings.mAppUserAgent           = builder.label;

    // A plugin that implements several of these interfaces fills each matching slot. A later
    // plugin overwrites an earlier one in the same slot.
    for (Plugin plugin : builder.plugins) {
      mPlugins.put(plugin.getClass(), plugin);

      if (plugin instanceof DekaAuthInterface) {
        mSettings.mDekaAuth = (DekaAuthInterface) plugin;
      }

      if (plugin instanceof AmebaAuthInterface) {
        mSettings.mAmebaAuth = (AmebaAuthInterface) plugin;
      }

      if (plugin instanceof ParrotInterface) {
        mSettings.mParrot = (ParrotInterface) plugin;
      }
    }

    mBaseExecutor          = new PluginExecutor();
    mBaseCreationCallbacks = new ArrayList<>();
    // The builder's callback is queued first and may be null; completeInitialize skips null
    // entries.
    mBaseCreationCallbacks.add(builder.callback);

    BLog.setLoggable(mSettings.mIsDebug);
  }

  Context getContext() {
    return mContext;
  }

  PluginExecutor getExecutor() {
    return mBaseExecutor;
  }

  BaseSettings getSettings() {
    return mSettings;
  }

  static Base create(BaseBuilderImpl builder) {
    // sBase is assigned before initialize(this) runs: the plugins start on the executor's thread
    // as soon as it is scheduled, and they reach this Base through Base.to().
    sBase = new Base(builder);
    return sBase.executeInitialize();
  }

  private Base executeInitialize() {
    mBaseExecutor.initialize(this);
    return this;
  }

  <T extends Plugin> boolean hasPlugin(@NonNull Class<T> cls) {
    // Matches only the exact class key, so asking for a superclass of a registered plugin gives
    // false.
    return mPlugins.containsKey(cls);
  }

  <T extends Plugin> T getPlugin(@NonNull Class<T> cls) {
    if (cls == null) {
      throw new PluginException();
    } else {
      Plugin plugin = mPlugins.get(cls);
      // isInstance(null) is false, so an unregistered class also ends in PluginException.
      if (cls.isInstance(plugin)) {
        return cls.cast(plugin);
      } else {
        throw new PluginException();
      }
    }
  }

  public boolean isAdTrackingEnabled() {
    return mSettings.mIsAdTrackingEnabled;
  }

  public String getAdvertisingId() {
    return mSettings.mAdvertisingId;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(300);
    sb.append(TAG);
    sb.append(":{");

    sb.append("settings=");
    sb.append(mSettings);

    sb.append(", ");

    sb.append("plugins=");
    // An empty map prints nothing after "plugins=". Otherwise each name is followed by ", ", e.g.
    // "plugins=[a.Mine, ]".
    if (!mPlugins.isEmpty()) {
      sb.append("[");
      for (Map.Entry<Class<? extends Plugin>, Plugin> entry : mPlugins.entrySet()) {
        sb.append(entry.getKey().getCanonicalName());
        sb.append(", ");
      }
      sb.append("]");
    }

    sb.append("}");
    return sb.toString();
  }

}
