/*
 * Supplies a value on demand, which must not be null.
 */
package jp.co.cyberagent.base.async;

import androidx.annotation.NonNull;

public interface Producer<T> {
    @NonNull
    T produce();
}
