package flow;

import l1.u_2;

/**
 * Subclasses answer both queries for the same F value.
 */
public abstract class ChildNode<F> {
    public abstract o1.d_2<u_2>[] getHandles(F f);

    public abstract boolean isReady(F f);
}
