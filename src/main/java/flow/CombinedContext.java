package flow;

import v1.p_2;

// Delegates every operation to the wrapped context and keeps the given throwable.
public final class CombinedContext implements o1.g_2 {
    /**
     * Only stored; none of the overrides read it, so lookups see just the wrapped context.
     */
    public final Throwable cause;
    private final o1.g_2 context;

    public CombinedContext(Throwable cause, o1.g_2 context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public <E extends o1.g_2.b_2> E a(o1.g_2.c_2<E> key) {
        return this.context.a(key);
    }

    @Override
    public o1.g_2 p(o1.g_2.c_2<?> key) {
        return this.context.p(key);
    }

    @Override
    public <R> R r(R r, p_2<? super R, ? super o1.g_2.b_2, ? extends R> operation) {
        return this.context.r(r, operation);
    }

    @Override
    public o1.g_2 y(o1.g_2 other) {
        // The result is returned as is, not wrapped again with the cause.
        return this.context.y(other);
    }
}
