/*
 * Builder that ignores every setting: each setter returns itself unchanged, and create returns the
 * instance from Base.to().
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.async.AsyncException;

class DefaultBaseBuilder implements BaseBuilder {

    @Override
    @NonNull
    public Base create() {
        // No new Base is made here.
        return Base.to();
    }

    @Override
    @NonNull
    public Base create(Callback<Void, AsyncException> callback) {
        // The callback is dropped and never called.
        return create();
    }

    @Override
    @NonNull
    public BaseBuilder plugin(Plugin plugin) {
        return this;
    }

    @Override
    @NonNull
    public BaseBuilder setDebug(boolean debug) {
        return this;
    }

    @Override
    @NonNull
    public BaseBuilder setEnvironment(Base.Environment environment) {
        return this;
    }
}
