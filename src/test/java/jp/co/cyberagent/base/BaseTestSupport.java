package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test support: the stand-in server, started once and pointed at through the library's setting,
 * and waiting on the main looper for what the library hands back there.
 */
public abstract class BaseTestSupport {

    protected static final StubServer SERVER = startServer();

    protected final Application app = RuntimeEnvironment.getApplication();

    private static StubServer startServer() {
        try {
            return StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each Robolectric sandbox (one per test configuration) has its own server: point at this one. */
    @Before
    public void pointAtServer() {
        System.setProperty(BaseApiClient.SERVER_PROPERTY, SERVER.url());
    }

    @After
    public void destroyBase() {
        Base.destroy();
    }

    /** Sets Base up with the plugins, on staging, and waits for its callback. */
    protected Either<Void, AsyncException> createBase(Plugin... plugins) {
        BaseBuilder builder = Base.with(app).setEnvironment(Base.Environment.STAGING).setDebug(true);
        for (Plugin plugin : plugins) {
            builder.plugin(plugin);
        }
        final AtomicReference<Either<Void, AsyncException>> outcome = new AtomicReference<>();
        builder.create(new Callback<Void, AsyncException>() {
            @Override
            public void onResult(Void result, AsyncException error) {
                assertTrue("callback called twice", outcome.compareAndSet(null, Either.leftFavored(error, result)));
            }
        });
        return waitFor(outcome);
    }

    /** Runs the chain and waits for its outcome, pumping the main looper meanwhile. */
    protected static <T, E extends AsyncException> Either<T, E> await(Async<T, E> async) {
        final AtomicReference<Either<T, E>> outcome = new AtomicReference<>();
        async.done(new Callback<T, E>() {
            @Override
            public void onResult(T result, E error) {
                outcome.set(Either.leftFavored(error, result));
            }
        });
        return waitFor(outcome);
    }

    protected static <T> T ok(Async<T, ? extends AsyncException> async) {
        Either<T, ? extends AsyncException> outcome = await(async);
        assertTrue(String.valueOf(outcome.left()), outcome.isRight());
        return outcome.right();
    }

    protected static ApiException failure(Async<?, ApiException> async) {
        Either<?, ApiException> outcome = await(async);
        assertTrue("expected a failure, got " + outcome.right(), outcome.isLeft());
        return outcome.left();
    }

    protected static int count(String method) {
        int n = 0;
        for (String request : SERVER.requests()) {
            if (request.endsWith(" " + method)) {
                n++;
            }
        }
        return n;
    }

    protected static <T> T waitFor(final AtomicReference<T> outcome) {
        waitUntil("timed out", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return outcome.get() != null;
            }
        });
        return outcome.get();
    }

    /** Pumps the main looper until the condition holds, failing with the message after 15 s. */
    protected static void waitUntil(String message, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Resets the token on the server behind the plugin's back, as another install would. */
    protected static void expireOnServer(String token) throws IOException {
        String body = "{\"method\":\"application.reset\",\"data\":{\"user\":{\"token\":\"" + token + "\"}}}";
        Request request = new Request.Builder().url(SERVER.url() + "/api/v1/device")
                .header("x-parrot-device-id", Base.to().getSettings().getParrotDeviceId())
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }
}
