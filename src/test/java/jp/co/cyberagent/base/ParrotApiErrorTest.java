/*
 * Checks how failures from a Parrot API call reach the caller as ApiException values. setUp
 * creates the base, starts a local com.sun HttpServer and points BaseApiClient's server property
 * at it. Each error test sets the status and body that this fake server will send, then calls
 * createUserToken through createUserTokenFails. tearDown points the property back at SERVER's URL
 * and stops the fake. Other tests cover a cookie jar that reads WebView cookies, a raw
 * ResponseBody read after ApiCall finishes, and a persister whose save throws.
 */
package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.api.ApiResponse;
import jp.co.cyberagent.base.api.WebCookieJar;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.MineFailureResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the API layer turns what a server answers into the errors the jobs see. */
@RunWith(RobolectricTestRunner.class)
public class ParrotApiErrorTest extends BaseTestSupport {

    /**
     * Stands in for the API server. Its handler answers every path with the current status and
     * body fields, so both must be set before a request reaches it.
     */
    private HttpServer fake;
    private int status;
    private String body;

    @Before
    public void setUp() throws IOException {
        assertTrue(createBase(ParrotBase.create("app1")).isRight());
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body at all. An empty array sent with
            // length 0 would instead mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        fake.start();
        // Binding to port 0 lets the system pick a free port, so the real port is read back from
        // the server's address to build the URL.
        System.setProperty(BaseApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Restores the shared server URL so that later tests do not keep aiming at this stopped
        // fake.
        System.setProperty(BaseApiClient.SERVER_PROPERTY, SERVER.url());
        fake.stop(0);
    }

    /**
     * Sets what the fake will answer, runs createUserToken with a null argument and asserts that
     * it failed. The assert message prints the unexpected success value, so a wrong outcome is
     * readable.
     */
    private ApiException createUserTokenFails(int status, String body) {
        this.status = status;
        this.body = body;
        Either<ParrotUserToken, ApiException> outcome = await(ParrotBase.to().createUserToken(null));
        assertTrue(String.valueOf(outcome.right()), outcome.isLeft());
        return outcome.left();
    }

    @Test
    public void aClientErrorBodyBecomesAParrotException() {
        // A 4xx JSON body with code and detail is expected to become a ParrotException, with the
        // code and detail taken from the body and the status taken from the response.
        ApiException e = createUserTokenFails(409, "{\"code\":\"user.conflict\",\"detail\":\"taken\"}");
        assertTrue(e instanceof ParrotException);
        assertEquals(409, e.getStatus());
        assertEquals("user.conflict", e.getCode());
        assertEquals("taken", ((ParrotException) e).getDetail());
        assertEquals("push.service.example", e.getDomainId());
        assertTrue(e.isClientError());
    }

    @Test
    public void emptyUnparsableAndInvalidBodiesAreReported() {
        // A 200 with no body, a body that is not JSON, and JSON without the expected fields all
        // fail. The unparsable case is reported as 500 even though the server said 200, and an
        // empty 500 is still reported as an empty body.
        assertEquals("response.body.empty", createUserTokenFails(200, "").getCode());
        ApiException unparsable = createUserTokenFails(200, "not json");
        assertEquals(500, unparsable.getStatus());
        assertEquals("response.body.invalid", unparsable.getCode());
        assertEquals("response.body.invalid", createUserTokenFails(200, "{\"user\":{}}").getCode());
        assertEquals("response.body.empty", createUserTokenFails(500, "").getCode());
    }

    @Test
    public void noServerIsAServiceUnavailableRequestFailure() {
        // Stopping the fake first means the connection is refused, so the status given here is
        // never sent. The failure becomes a 503 request.failure that wraps the IOException.
        fake.stop(0);
        ApiException e = createUserTokenFails(0, "");
        assertEquals(503, e.getStatus());
        assertEquals("request.failure", e.getCode());
        assertTrue(e.getCause() instanceof IOException);
    }

    @Test
    public void aWebViewCookieWithoutAValueIsLeftOut() {
        String url = "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
        // A cookie string with no equals sign has no value. The jar should leave it out and return
        // only the session cookie.
        CookieManager.getInstance().setCookie(url, "flag");
        CookieManager.getInstance().setCookie(url, "session=s1");
        List<Cookie> cookies = new WebCookieJar().loadForRequest(HttpUrl.get(url));
        assertEquals(1, cookies.size());
        assertEquals("s1", cookies.get(0).value());
    }

    @Test
    public void aRawBodyIsStillReadableAfterTheCall() throws IOException {
        status = 200;
        body = "raw text";
        Request request = new Request.Builder().url("http://127.0.0.1:" + fake.getAddress().getPort()).build();
        // Runs ApiCall directly on a plain OkHttpClient, so neither the base client nor its cookie
        // jar is involved.
        ApiResponse<ResponseBody> response = new ApiCall<>(new OkHttpClient().newCall(request),
                ResponseBody.class, MineFailureResponse.class, "raw").executeSync();
        // Reading string() after executeSync shows that the call did not consume or close the
        // body.
        assertEquals("raw text", response.body.string());
    }

    @Test
    public void aFailedSaveIsAnIoException() {
        // Destroys the base made in setUp and points back at SERVER, so this test talks to the
        // shared server rather than the fake.
        Base.destroy();
        System.setProperty(BaseApiClient.SERVER_PROPERTY, SERVER.url());
        ParrotFilePersister failingSave = new ParrotFilePersister("app1") {
            @Override
            public void saveUserToken(ParrotUserToken userToken) throws IOException {
                throw new IOException("disk full");
            }
        };
        assertTrue(createBase(ParrotBase.create("app1", failingSave, false)).isRight());
        Either<ParrotUserToken, ApiException> outcome = await(ParrotBase.to().createUserToken(null));
        // The server answered, but the save then failed. That failure is reported as 500
        // io.exception carrying the save's message, and no token is left in memory.
        assertEquals(500, outcome.left().getStatus());
        assertEquals("io.exception", outcome.left().getCode());
        assertEquals("disk full", outcome.left().getCause().getMessage());
        assertNull(ParrotBase.to().getUserToken());
    }
}
