/*
 * Drives Parrot's billing flows, which are setup, product listing, purchase and consume, end to
 * end against the test server and a billing client whose ownership is set by OwnedPurchases.own.
 * Each test builds Parrot through start, which registers it with Base alongside a Mine logger and
 * creates a user token, and most then call setup on the activity created once per test. Outcomes
 * are checked three ways: the value or ApiException code of each Async, the counts that count
 * returns for the register and charge calls, and the system logs the server received, which arrive
 * on their own and are polled by sysLogs. The after-hook destroys billing and clears ownership
 * because both outlast a test.
 */
package jp.co.cyberagent.base.parrot;

import static com.android.billingclient.api.OwnedPurchases.isOwned;
import static com.android.billingclient.api.OwnedPurchases.own;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.billingclient.api.OwnedPurchases;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.BaseTestSupport;
import jp.co.cyberagent.base.Mine;
import jp.co.cyberagent.base.MineTest;
import jp.co.cyberagent.base.ParrotException;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.dto.ParrotProduct;
import jp.co.cyberagent.base.dto.ParrotPurchaseRecovery;
import jp.co.cyberagent.base.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The billing jobs against the billing stand-in, which answers unpaid, and the stand-in server.
 * A paid purchase is made owned through OwnedPurchases, among the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ParrotTest extends BaseTestSupport {

    /** The stand-in server lists the products named after the colon. */
    private static final String SHOP = "game:coin_5,coin_10,error-503";

    private Activity activity;
    /**
     * Null until start runs or a test assigns it, which the after-hook checks before destroying.
     */
    private Parrot parrot;

    /**
     * Set up before Base registers its activity callbacks, and left as it is: its lifecycle would
     * move the shared activity counters and queue activity logs past the end of the test.
     */
    @Before
    public void startActivity() {
        // setup() drives the activity through its lifecycle before any Base exists.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The billing object and what the store owns are process-wide: leave them as found. */
    @After
    public void destroyBilling() {
        if (parrot != null) {
            parrot.destroy();
        }
        // Drops every purchase made owned by own, so the next test starts with nothing owned.
        OwnedPurchases.clear();
    }

    /**
     * Each step must succeed: a right Either means Base accepted both plugins, and the token is
     * created up front because purchase refuses without one (api.token.empty).
     */
    private void start(String appId) {
        parrot = Parrot.create(appId);
        assertTrue(createBase(parrot, Mine.create("mine-parrot")).isRight());
        ok(parrot.createUserToken(null));
    }

    private void startAndSetUp() {
        // SHOP makes three products known once setup completes.
        start(SHOP);
        assertEquals(Boolean.TRUE, ok(parrot.setup(activity, "key")));
    }

    /**
     * Waits for count system logs of this user with the action type and the value at the path. The
     * logs are sent on their own, so each test waits for them before it goes on.
     */
    private void sysLogs(final int count, final String actionType, final String path, final Object value) {
        waitUntil("timed out waiting for " + actionType, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Counts matches afresh on each poll across all logs held for this user, not only
                // new ones, so count is a running total; a test asking for 2 after asking for 1
                // relies on that.
                int found = 0;
                for (Map<String, Object> log : SERVER.logs("YOUR_STAGING_SYSLOG_MINE_ID")) {
                    // Restricts the count to this Parrot's user token.
                    if (actionType.equals(log.get("action_type")) && parrot.getUserToken().equals(log.get("user_token"))
                            && value.equals(MineTest.get(log, path))) {
                        found++;
                    }
                }
                return found >= count;
            }
        });
    }

    @Test
    public void setupRecoversWhatIsOwnedThroughRegisterChargeAndConsume() throws Exception {
        start(SHOP);
        own("coin_5", "t-setup");
        int registers = count("purchase.googlePlay.register");
        int charges = count("purchase.googlePlay.charge");

        assertEquals(Boolean.TRUE, ok(parrot.setup(activity, "key")));
        assertFalse(isOwned("t-setup"));
        assertEquals(registers + 1, count("purchase.googlePlay.register"));
        assertEquals(charges + 1, count("purchase.googlePlay.charge"));
        sysLogs(1, "cab_google_play_consumption", "contents.orderId", "order-t-setup");
        sysLogs(1, "cab_purchase_recover", "contents.orderId", "order-t-setup");
    }

    @Test
    public void setupGameHandsOverWhatIsOwnedWithoutConsumingIt() throws Exception {
        start(SHOP);
        own("coin_10", "t-game");
        List<ParrotPurchaseRecovery> recovered = ok(parrot.setupGame(activity, "key"));
        assertEquals(1, recovered.size());
        assertEquals("signature-t-game", recovered.get(0).signature);
        assertEquals("t-game", recovered.get(0).purchaseData.toBillingPurchase().getPurchaseToken());
        assertTrue(isOwned("t-game"));
    }

    @Test
    public void setupNeedsTheStartedPluginAnActivityAndAKey() {
        // A Parrot never passed to Base fails with billing.object.empty; only after start do the
        // argument checks apply, so a null activity or an empty key gives required.argument.empty.
        assertEquals("billing.object.empty", failure(Parrot.create(SHOP).setup(activity, "key")).getCode());
        start(SHOP);
        assertEquals("required.argument.empty", failure(parrot.setup(null, "key")).getCode());
        assertEquals("required.argument.empty", failure(parrot.setupGame(activity, "")).getCode());
    }

    @Test
    public void productsAreTheServersMergedWithTheStoresSortedAndCached() throws ApiException {
        startAndSetUp();
        List<ParrotProduct> products = ok(parrot.getProducts());
        List<String> ids = new ArrayList<>();
        for (ParrotProduct product : products) {
            ids.add(product.productId);
        }
        assertEquals(Arrays.asList("coin_10", "coin_5", "error-503"), ids);
        ParrotProduct coins = parrot.getProductById("coin_10");
        assertEquals(10, coins.paidAmount);
        assertEquals(10, coins.priceJPY);
        assertEquals("coin_10", coins.title);
        assertEquals("inapp", coins.itemType);
        assertNull(parrot.getProductById("coin_1"));
    }

    @Test
    public void anAppWithoutProductsIsRefusedAtEveryStep() {
        // app1 has no products: setup fails with 400 response.body.empty, getGameProducts fails
        // the same way, getProductById throws rather than returning null, and both purchase calls
        // fail on the missing product.
        start("app1");
        ApiException empty = failure(parrot.setup(activity, "key"));
        assertEquals(400, empty.getStatus());
        assertEquals("response.body.empty", empty.getCode());
        assertEquals("response.body.empty", failure(parrot.getGameProducts()).getCode());
        try {
            parrot.getProductById("coin_5");
            fail();
        } catch (ApiException e) {
            assertEquals("billing.product.empty", e.getCode());
        }
        // Billing is set up, but no product is known.
        assertEquals("billing.product.empty", failure(parrot.purchase(activity, "coin_5", "coins")).getCode());
        assertEquals("billing.product.empty", failure(parrot.purchaseGame(activity, "coin_5", "u", "i")).getCode());
    }

    @Test
    public void purchasesEndUnpaidWithTheStoresError() {
        // The three flows are started before any is awaited. Each ends with the user-cancelled
        // result wrapped as ParrotException; sysLogs asks for i + 1 because matching logs
        // accumulate across the loop.
        startAndSetUp();
        List<Async<Purchase, ApiException>> flows = Arrays.asList(parrot.purchase(activity, "coin_5", "coins"),
                parrot.purchaseGame(activity, "coin_5", "coins"),
                parrot.purchaseGame(activity, "coin_5", "user1", "item"));
        for (int i = 0; i < flows.size(); i++) {
            ApiException e = failure(flows.get(i));
            assertTrue(e instanceof ParrotException);
            assertEquals("billing.response.result.user.canceled", e.getCode());
            sysLogs(i + 1, "cab_google_play_purchase", "contents.error.code", "billing.response.result.user.canceled");
        }
    }

    @Test
    public void purchaseNeedsATokenSetupAndADescription() {
        parrot = Parrot.create(SHOP);
        assertTrue(createBase(parrot, Mine.create("mine-parrot")).isRight());
        assertEquals("api.token.empty", failure(parrot.purchase(activity, "coin_5", "coins")).getCode());
        ok(parrot.createUserToken(null));
        ApiException notSetUp = failure(parrot.purchaseGame(activity, "coin_5", "u", "i"));
        assertEquals(401, notSetUp.getStatus());
        assertEquals("billing.setup.incomplete", notSetUp.getCode());
        assertEquals("billing.setup.incomplete", failure(parrot.getProducts()).getCode());
        ok(parrot.setup(activity, "key"));
        assertEquals("billing.description.empty", failure(parrot.purchaseGame(activity, "coin_5", "")).getCode());
    }

    @Test
    public void consumeWithNothingOwnedGetsTheStoresRefusalAfterTheCharge() throws Exception {
        startAndSetUp();
        int charges = count("purchase.googlePlay.charge");
        ApiException refused = failure(parrot.consume(OwnedPurchases.purchase("coin_5", "t-none")));
        assertEquals("billing.response.result.item.not.owned", refused.getCode());
        assertEquals(charges + 1, count("purchase.googlePlay.charge"));
        sysLogs(1, "cab_google_play_consumption", "contents.error.code", "billing.response.result.item.not.owned");
        assertEquals("billing.product.empty", failure(parrot.consume(OwnedPurchases.purchase("gem_1", "t-gem"))).getCode());
    }

    @Test
    public void aClientErrorFromTheServerStillConsumesAndAServerErrorKeepsThePurchase() throws Exception {
        // The same token is consumed twice and both return true, leaving it unowned; the error-503
        // product's consume fails with 503 and keeps it owned.
        startAndSetUp();
        Purchase purchase = own("coin_10", "t-twice");
        assertEquals(Boolean.TRUE, ok(parrot.consume(purchase)));
        sysLogs(1, "cab_google_play_consumption", "contents.orderId", "order-t-twice");
        // Owned again, as after a consume that failed at the store: the server refuses a second
        // charge (409), and the store consumes it all the same.
        own("coin_10", "t-twice");
        assertEquals(Boolean.TRUE, ok(parrot.consume(purchase)));
        assertFalse(isOwned("t-twice"));
        sysLogs(2, "cab_google_play_consumption", "contents.orderId", "order-t-twice");

        Purchase unavailable = own("error-503", "t-503");
        assertEquals(503, failure(parrot.consume(unavailable)).getStatus());
        assertTrue(isOwned("t-503"));
        sysLogs(1, "cab_google_play_consumption", "contents.error.status", 503.0);
    }

    @Test
    public void consumeGameConsumesAtTheStoreOnlyWhatCameBackOverTheBridge() throws Exception {
        startAndSetUp();
        Purchase owned = own("coin_5", "t-bridge");
        int registers = count("purchase.googlePlay.register");
        // Serialised with its product and read back, the billing Purchase is rebuilt only from the
        // JSON, not from the owned object.
        String json = JsonUtil.toJson(new jp.co.cyberagent.base.parrot.util.Purchase(owned, parrot.getProductById("coin_5")));
        Purchase back = JsonUtil.toObject(json, jp.co.cyberagent.base.parrot.util.Purchase.class).toBillingPurchase();

        // Consumed without a new register call; a second consume of the same token is refused as
        // not owned. The two sysLogs calls match different paths, so each needs only one log.
        assertEquals(Boolean.TRUE, ok(parrot.consumeGame(back)));
        assertFalse(isOwned("t-bridge"));
        assertEquals(registers, count("purchase.googlePlay.register"));
        sysLogs(1, "cab_google_play_consumption", "contents.orderId", "order-t-bridge");
        assertEquals("billing.response.result.item.not.owned", failure(parrot.consumeGame(back)).getCode());
        sysLogs(1, "cab_google_play_consumption", "contents.error.code", "billing.response.result.item.not.owned");
    }

    @Test
    public void destroyLetsTheNextStartSetUpAFreshBillingObject() {
        // After both parrot.destroy and Base.destroy, a fresh start gives a Parrot that is not set
        // up until setup runs again.
        startAndSetUp();
        parrot.destroy();
        Base.destroy();
        start(SHOP);
        assertEquals("billing.setup.incomplete", failure(parrot.getProducts()).getCode());
        ok(parrot.setup(activity, "key"));
    }

    @Test
    public void aDestroyedLibraryIsNotSetUpAndEachNewSetupAnswers() {
        // Without Base.destroy, the same Parrot reports setup.incomplete after destroy, then sets
        // up again and lists the three products; setupGame with nothing owned returns an empty
        // list. The cycle runs twice to show destroy and setup repeat.
        startAndSetUp();
        parrot.destroy();
        assertEquals("billing.setup.incomplete", failure(parrot.getProducts()).getCode());
        assertEquals(Boolean.TRUE, ok(parrot.setup(activity, "key")));
        assertEquals(3, ok(parrot.getProducts()).size());
        assertTrue(ok(parrot.setupGame(activity, "key")).isEmpty());
        parrot.destroy();
        assertEquals("billing.setup.incomplete", failure(parrot.getProducts()).getCode());
        assertEquals(Boolean.TRUE, ok(parrot.setup(activity, "key")));
        assertEquals(3, ok(parrot.getProducts()).size());
    }
}
