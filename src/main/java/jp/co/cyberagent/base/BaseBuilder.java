/*
 * Fluent setup contract: plugin, setDebug and setEnvironment return a builder for chaining, and
 * create finishes it, optionally with an initialization callback.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.async.AsyncException;

public interface BaseBuilder {
  @NonNull
  Base create();

  @NonNull
  Base create(Callback<Void, AsyncException> callback);

  @NonNull
  BaseBuilder plugin(@NonNull Plugin plugin);

  @NonNull
  BaseBuilder setDebug(boolean debug);

  @NonNull
  BaseBuilder setEnvironment(@NonNull Base.Environment environment);
}
