/*
 * Base class for plugins. Package-private create and start forward to the onCreate and onStart
 * hooks that subclasses override, and the default onStart resolves at once. Every accessor goes
 * through Base.to(), so each throws IllegalArgumentException before Base is created or after
 * destroy.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

public abstract class Plugin {

  void create(Context context, Base base) {
    onCreate(context, base);
  }

  Async<Void, AsyncException> start(Context context, Base base) {
    return onStart(context, base);
  }

  protected void onCreate(Context context, Base base) {
  }

  @NonNull
  protected Async<Void, AsyncException> onStart(Context context, Base base) {
    return Async.resolveVoid();
  }

  protected void onExecuteTask(Object task) {
  }

  @NonNull
  protected Base getBase() {
    return Base.to();
  }

  @NonNull
  protected BaseSettings getSettings() {
    return Base.to().getSettings();
  }

  @NonNull
  protected Context getContext() {
    return Base.to().getContext();
  }

  @NonNull
  protected static <T extends Plugin> T getPlugin(@NonNull Class<T> cls) {
    return Base.to().getPlugin(cls);
  }

  /**
   * A null callback is ignored. Otherwise the Either's right side is passed as the result and its
   * left side as the error.
   */
  protected static <T> void callback(Callback<T, ApiException> callback, Either<T,
      ApiException> resp) {
    if (callback == null) {
      return;
    }
    callback.onResult(resp.right(), resp.left());
  }
}
