/*
 * A single-method callback that receives a value and returns nothing.
 */
package jp.co.cyberagent.base.async;

import androidx.annotation.NonNull;

public interface Consumer<T> {

    void consume(@NonNull final T value);
}
