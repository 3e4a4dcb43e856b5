/*
 * Exercises the Async chain and the Either value it reports with. It covers mapping with each
 * filter kind, and how a rejection skips value filters but reaches exception filters and two-sided
 * filters. It also covers Async.all and join, widening the error type, delivery on a chosen
 * Handler, awaitAndReturn with its timeout, and Either's own sides and maps. Most tests build a
 * chain from resolve or reject and pass it to run, which expects the callback to have been called
 * by the time done returns. The two Handler tests use a HandlerThread and wait instead, because
 * delivery there happens on another thread.
 */
package jp.co.cyberagent.base.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyberagent.base.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    /** Runs the chain on the test's (main) thread, where it completes inline, and returns its outcome. */
    static <T, E extends AsyncException> Either<T, E> run(Async<T, E> async) {
        // Collecting into a list rather than a single slot lets the assert catch a callback that
        // ran twice as well as one that never ran.
        final List<Either<T, E>> out = new ArrayList<>();
        async.done(new Callback<T, E>() {
            @Override
            public void onResult(T result, E error) {
                out.add(Either.leftFavored(error, result));
            }
        });
        assertEquals("callback calls", 1, out.size());
        return out.get(0);
    }

    @Test
    public void chainWithEachFilterKind() {
        // The value 2 goes through the Filter to become 20, then the AsyncFilter wraps it as the
        // string n=20.
        Async<String, AsyncException> chain = Async.<Integer, AsyncException>resolve(2)
                .then(new Filter<Integer, Integer>() {
                    @Override
                    public Integer filter(Integer result) {
                        return result * 10;
                    }
                })
                .then(new AsyncFilter<Integer, String, AsyncException>() {
                    @Override
                    public Async<String, AsyncException> filter(Integer result) {
                        return Async.resolve("n=" + result);
                    }
                });
        assertEquals("n=20", run(chain).right());

        final List<String> consumed = new ArrayList<>();
        // A Consumer step passes the value to consume and turns the chain into a Void chain, whose
        // success value is the shared Async.VOID.
        Either<Void, AsyncException> voided = run(chain.then(new Consumer<String>() {
            @Override
            public void consume(String value) {
                consumed.add(value);
            }
        }));
        assertSame(Async.VOID, voided.right());
        assertEquals(Collections.singletonList("n=20"), consumed);
    }

    @Test
    public void rejectSkipsFiltersAndReachesExceptionAndBiFilters() {
        final AsyncException cause = new AsyncException("boom");
        final List<String> calls = new ArrayList<>();
        Async<Integer, AsyncException> rejected = Async.<Integer, AsyncException>reject(cause)
                .then(new Filter<Integer, Integer>() {
                    @Override
                    public Integer filter(Integer result) {
                        calls.add("filter");
                        return result;
                    }
                });
        // The rejection passes the Filter untouched: the same exception arrives, and the filter
        // never ran.
        assertSame(cause, run(rejected).left());
        assertTrue(calls.isEmpty());

        // An ExceptionFilter changes only the error side, here by wrapping the original exception
        // as its cause.
        Either<Integer, IllegalStateExceptionWrapper> mapped = run(rejected.then(
                new ExceptionFilter<AsyncException, IllegalStateExceptionWrapper>() {
                    @Override
                    public IllegalStateExceptionWrapper filter(AsyncException e) {
                        return new IllegalStateExceptionWrapper(e);
                    }
                }));
        assertSame(cause, mapped.left().getCause());

        // The BiFilter sees both sides and may turn a failure into a success.
        Either<String, AsyncException> recovered = run(rejected.then(
                new BiFilter<Integer, AsyncException, Async<String, AsyncException>>() {
                    @Override
                    public Async<String, AsyncException> filter(Integer result, AsyncException e) {
                        // On a rejection the BiFilter receives a null result together with the
                        // error.
                        assertNull(result);
                        return Async.resolve("recovered from " + e.getMessage());
                    }
                }));
        assertEquals("recovered from boom", recovered.right());
    }

    @Test
    public void allKeepsOrderAndStopsAtFirstFailure() {
        List<Async<Integer, AsyncException>> list = new ArrayList<>();
        list.add(Async.<Integer, AsyncException>resolve(1));
        list.add(Async.<Integer, AsyncException>resolve(2));
        // all gives the values in list order, and an empty list resolves to an empty list.
        assertEquals(Arrays.asList(1, 2), run(Async.all(list)).right());
        assertEquals(Collections.emptyList(),
                run(Async.all(new ArrayList<Async<Integer, AsyncException>>())).right());

        final AsyncException failure = new AsyncException("second");
        final List<Integer> ranAfter = new ArrayList<>();
        list.set(1, Async.<Integer, AsyncException>reject(failure));
        // This third element carries a filter. The empty ranAfter after the run shows it was never
        // started once the second element was rejected.
        list.add(Async.<Integer, AsyncException>resolve(3).then(new Filter<Integer, Integer>() {
            @Override
            public Integer filter(Integer result) {
                ranAfter.add(result);
                return result;
            }
        }));
        assertSame(failure, run(Async.all(list)).left());
        assertTrue(ranAfter.isEmpty());
    }

    @Test
    public void joinPairsValuesAndMakeCovariantKeepsTheError() {
        // join with a plain value pairs it with the chain's result, and join with two chains pairs
        // both results.
        Tuple2<String, Integer> pair = run(Async.join("a", Async.<Integer, AsyncException>resolve(1))).right();
        assertEquals("a", pair.value1);
        assertEquals(Integer.valueOf(1), pair.value2);
        Tuple2<Integer, Integer> both = run(Async.join(Async.<Integer, AsyncException>resolve(1),
                Async.<Integer, AsyncException>resolve(2))).right();
        assertEquals(Integer.valueOf(2), both.value2);

        IllegalStateExceptionWrapper narrow = new IllegalStateExceptionWrapper(null);
        // makeCovariant widens the declared error type to AsyncException while delivering the very
        // same exception object.
        Async<Integer, AsyncException> wide = Async.makeCovariant(
                Async.<Integer, IllegalStateExceptionWrapper>reject(narrow));
        assertSame(narrow, run(wide).left());
    }

    @Test
    public void callbackOnDeliversOnTheGivenHandlersThread() throws Exception {
        HandlerThread thread = new HandlerThread("async-test");
        thread.start();
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Thread> seen = new AtomicReference<>();
            Async.<Integer, AsyncException>resolve(1)
                    .then(new Filter<Integer, Integer>() {
                        @Override
                        public Integer filter(Integer result) {
                            return result + 1;
                        }
                    })
                    .callbackOn(new Handler(thread.getLooper()))
                    .done(new Callback<Integer, AsyncException>() {
                        @Override
                        public void onResult(Integer result, AsyncException error) {
                            seen.set(Thread.currentThread());
                            latch.countDown();
                        }
                    });
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            assertSame(thread, seen.get());
        } finally {
            // quitSafely lets messages already queued run before the looper stops.
            thread.quitSafely();
        }
    }

    @Test
    public void awaitAndReturnGivesTheCallbackResultOrATimeout() {
        HandlerThread thread = new HandlerThread("await-test");
        thread.start();
        try {
            Handler handler = new Handler(thread.getLooper());
            // awaitAndReturn passes a callback to the consumer and returns whatever that callback
            // was called with.
            Either<String, AsyncException> done = Async.awaitAndReturn(new Consumer<Callback<String, AsyncException>>() {
                @Override
                public void consume(Callback<String, AsyncException> callback) {
                    callback.onResult("value", null);
                }
            }, handler);
            assertEquals("value", done.right());

            // A consumer that never calls back makes awaitAndReturn give up and report an error
            // with the message Invocation timeout.
            Either<String, AsyncException> never = Async.awaitAndReturn(new Consumer<Callback<String, AsyncException>>() {
                @Override
                public void consume(Callback<String, AsyncException> callback) {
                }
            }, handler);
            assertEquals("Invocation timeout", never.left().getMessage());
        } finally {
            thread.quitSafely();
        }
    }

    @Test
    public void eitherSidesAndMaps() {
        Either<Integer, String> right = Either.right(3);
        assertTrue(right.isRight());
        assertFalse(right.isLeft());
        assertEquals(Integer.valueOf(4), right.mapRight(new Filter<Integer, Integer>() {
            @Override
            public Integer filter(Integer result) {
                return result + 1;
            }
        }).right());
        // An EitherFilter may switch sides, so mapping a right value here yields a left.
        Either<Integer, String> turnedLeft = right.mapRight(new EitherFilter<Integer, Integer, String>() {
            @Override
            public Either<Integer, String> filter(Integer value) {
                return Either.left("too small: " + value);
            }
        });
        assertEquals("too small: 3", turnedLeft.left());

        // leftFavored takes the error first. When both are given the error wins, and toString
        // shows only the left side.
        Either<Integer, String> left = Either.leftFavored("error", 3);
        assertEquals("error", left.left());
        assertEquals("left(error)", left.toString());
        // mapLeft maps the error side: the string error has length 5.
        assertEquals(Integer.valueOf(5), left.mapLeft(new Filter<String, Integer>() {
            @Override
            public Integer filter(String result) {
                return result.length();
            }
        }).left());

        try {
            // Null on both sides is refused with IllegalArgumentException.
            Either.leftFavored(null, null);
            fail("both null accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A narrower failure type than AsyncException. */
    static class IllegalStateExceptionWrapper extends AsyncException {
        IllegalStateExceptionWrapper(Throwable cause) {
            super(cause);
        }
    }
}
