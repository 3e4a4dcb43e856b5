package flow;

import l1.u_2;

public final class NoHandles {
    /**
     * One shared zero-length array; being empty, its contents cannot change.
     */
    public static final o1.d_2<u_2>[] EMPTY_HANDLES = new o1.d_2[0];
}
