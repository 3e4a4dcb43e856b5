package flow;

import k2.k0_2;

public final class Markers {
    /**
     * Each marker is created once and shared through these static fields.
     */
    public static final k0_2 NULL = new k0_2("NULL");
    public static final k0_2 UNINITIALIZED = new k0_2("UNINITIALIZED");
    public static final k0_2 DONE = new k0_2("DONE");
}
