package flow;

final class NoOpContinuation implements o1.d_2<Object> {
    public static final NoOpContinuation INSTANCE = new NoOpContinuation();
    private static final o1.g_2 EMPTY_CONTEXT = o1.h_2.a;

    @Override
    public o1.g_2 getContext() {
        return EMPTY_CONTEXT;
    }

    @Override
    public void resumeWith(Object obj) {
    }

    private NoOpContinuation() {
    }
}
