/*
 * Collects startup settings through chained setters, then passes itself to Base.create, which
 * reads the package-visible fields directly.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.async.AsyncException;

class BaseBuilderImpl implements BaseBuilder {
    final Context appContext;

    Base.Environment environment;
    String label;
    final List<Plugin> plugins = new ArrayList<>();
    boolean debug;
    Callback<Void, AsyncException> callback;

    BaseBuilderImpl(Context context) {
        // Keeps only the application context, so the builder does not hold on to the Context it
        // was given, such as an Activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    @NonNull
    public Base create() {
        return Base.create(this);
    }

    @Override
    @NonNull
    public Base create(Callback<Void, AsyncException> callback) {
        // The callback is stored before create() runs so that Base.create can read it from this
        // builder.
        this.callback = callback;
        return create();
    }

    @Override
    @NonNull
    public BaseBuilder plugin(Plugin plugin) {
        // Plugins keep the order in which they were added, and duplicates are not filtered.
        plugins.add(plugin);
        return this;
    }

    @Override
    @NonNull
    public BaseBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    @Override
    @NonNull
    public BaseBuilder setEnvironment(Base.Environment environment) {
        this.environment = environment;
        return this;
    }
}
