/*
 * An immutable pair: the fields are final and can be set only through of(), though the objects
 * they refer to may still change.
 */
package jp.co.cyberagent.base.async;

/**
 * An immutable pair of values.
 */
public final class Tuple2<A, B> {
    public final A value1;
    public final B value2;

    private Tuple2(A value1, B value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public static <A, B> Tuple2<A, B> of(A value1, B value2) {
        return new Tuple2<>(value1, value2);
    }

    @Override
    public String toString() {
        // Null values print as the text null, for example (a, null).
        return "(" + value1 + ", " + value2 + ")";
    }
}
