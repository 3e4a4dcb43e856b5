/*
 * Wraps the Play Billing client in lazy Async tasks whose callbacks get an Either of result or
 * ApiException. create hands out one shared object, and setup must run first because every query,
 * consume and purchase call uses mBillingClient directly. Any non-OK response code becomes a
 * ParrotException with status 400 and a key from mErrorCodeMap. A purchase result comes back in
 * two steps: launchPurchaseFlow stores mPurchaseCallback, and the client's update listener later
 * forwards to it. destroy ends the connection and clears the shared object.
 */
package jp.co.cyberagent.base.parrot;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.ParrotException;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.AbstractAsync;

class ParrotBillingLibrary {
    private static final String TAG = "ParrotBillingLibrary";
    private static final int PURCHASE_REQUEST_CODE = 0x11;

    private BillingClient mBillingClient;
    /**
     * Every client built by setup registers this listener, so purchase updates from any of those
     * clients come here.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // Updates can arrive without a purchase flow started by this instance
            if (mPurchaseCallback == null) {
                return;
            }
            // Each purchase in an OK update goes to the callback in its own call, so an update
            // holding two purchases calls onResult twice.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    mPurchaseCallback.onResult(purchase, null);
                }
            } else {
                // This also covers OK with a null list. OK is not in mErrorCodeMap, so that case
                // carries "pbl.unknown.error". Unlike either(), the debug message is not passed on
                // here.
                mPurchaseCallback.onResult(null, new ParrotException(400,
                        getErrorCode(billingResult), "localhost"));
            }
        }
    };

    /**
     * Holds the object create returns until destroy sets it back to null.
     */
    private static ParrotBillingLibrary sInstance;
    private Context mContext;
    /**
     * Set only after launchBillingFlow returns OK. Each later launch replaces it, and nothing here
     * clears it, so later updates reach the most recent flow's caller.
     */
    private Callback<Purchase, ApiException> mPurchaseCallback;
    /**
     * Built per instance in the field initializer and read only through getErrorCode.
     */
    private SparseArray<String> mErrorCodeMap = createErrorCodeMap();
    private boolean isSetup;

    private ParrotBillingLibrary() {

    }

    /**
     * Builds the object on first use. Every later call returns that same object until destroy
     * runs.
     */
    static ParrotBillingLibrary create() {
        if (sInstance == null) {
            sInstance = new ParrotBillingLibrary();
        }

        return sInstance;
    }

    /**
     * Keys are BillingResponseCode values. OK and any code not listed here have no entry, so
     * getErrorCode falls back for them.
     */
    private SparseArray<String> createErrorCodeMap() {
        SparseArray<String> sparseArray = new SparseArray<>();
        sparseArray.append(BillingClient.BillingResponseCode.USER_CANCELED, "billing.response.result.user.canceled");
        sparseArray.append(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "billing.response.result.service.unavailable");
        sparseArray.append(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "billing.response.result.item.service.timeout");
        sparseArray.append(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing.response.result.item.service.disconnected");
        sparseArray.append(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing.response.result.billing.unavailable");
        sparseArray.append(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "billing.response.result.item.unavailable");
        sparseArray.append(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "billing.response.result.developer.error");
        sparseArray.append(BillingClient.BillingResponseCode.ERROR, "billing.response.result.error");
        sparseArray.append(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "billing.response.result.item.already.owned");
        sparseArray.append(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "billing.response.result.item.not.owned");
        sparseArray.append(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "billing.response.result.feature.not.supported");

        return sparseArray;
    }

    /**
     * Only the response code decides the branch. OK gives right(result) even when result is null.
     * For example, ITEM_UNAVAILABLE gives left with the key
     * "billing.response.result.item.unavailable" and the client's debug message.
     */
    private <O> Either<O, ApiException> either(BillingResult billingResult, O result) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return Either.left(new ParrotException(400, getErrorCode(billingResult), billingResult.getDebugMessage(),
                    "localhost"));
        }

        return Either.right(result);
    }

    /**
     * Setting the field to null after endConnection lets a second call skip the client and only
     * reset isSetup.
     */
    private void internalDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        isSetup = false;
    }

    /**
     * Ends this instance's connection and leaves it not set up, then does the same to the shared
     * instance and clears it. The next create therefore returns a fresh object with no client.
     */
    void destroy() {
        // When this object is the shared one, the second internalDestroy finds the client already
        // null and only resets isSetup again.
        internalDestroy();
        if (sInstance != null) {
            sInstance.internalDestroy();
            sInstance = null;
        }
    }

    /**
     * Nothing is sent until done() is called on the returned Async. mBillingClient is read at that
     * moment, so a client rebuilt by a later setup is the one used. Only INAPP products are
     * queried.
     */
    public Async<List<SkuDetails>, ApiException> querySkuDetails(final List<String> productIds) {
        return new AbstractAsync<List<SkuDetails>, ApiException>() {
            @Override
            public void done(final Callback<List<SkuDetails>, ApiException> callback) {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        callbackDone(callback, either(result, skuDetailsList));
                    }
                });
            }
        };
    }

    /**
     * The params carry only the INAPP type and no product list. The answer goes through either()
     * like the list version.
     */
    public Async<List<SkuDetails>, ApiException> querySkuDetails() {
        return new AbstractAsync<List<SkuDetails>, ApiException>() {
            @Override
            public void done(final Callback<List<SkuDetails>, ApiException> callback) {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setType(BillingClient.SkuType.INAPP);

                mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        callbackDone(callback, either(result, skuDetailsList));
                    }
                });
            }
        };
    }

    private String getErrorCode(BillingResult billingResult) {
        // A code not found in the map gives "pbl.unknown.error".
        return mErrorCodeMap.get(billingResult.getResponseCode(), "pbl.unknown.error");
    }

    /**
     * The purchase token alone identifies what is consumed, and the echoed outToken is not read.
     */
    public Async<Boolean, ApiException> consume(final Purchase purchase) {
        return new AbstractAsync<Boolean, ApiException>() {
            @Override
            public void done(final Callback<Boolean, ApiException> callback) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        // On a non-OK code either() returns a left, so the false is dropped and
                        // the caller gets only the error. OK yields right(true).
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callbackDone(callback, either(billingResult, false));
                            return;
                        }

                        callbackDone(callback, either(billingResult, true));
                    }
                };
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        };
    }

    /**
     * True only from the first OK setup answer until the next setup run or destroy.
     */
    public boolean isSetup() {
        return isSetup;
    }

    /**
     * Chained steps: look up the single product, forward a lookup error as is, and fail with
     * "billing.product.empty" if nothing came back. Otherwise launch the flow for the first
     * detail. A non-OK launch fails with "billing.operation.unfinished". After an OK launch, the
     * callback is parked in mPurchaseCallback for the update listener.
     */
    Async<Purchase, ApiException> launchPurchaseFlow(final Activity activity, final String productId) {
        return new AbstractAsync<Purchase, ApiException>() {
            @Override
            public void done(final Callback<Purchase, ApiException> callback) {
                querySkuDetails(Arrays.asList(productId))
                        .done(new Callback<List<SkuDetails>, ApiException>() {
                            @Override
                            public void onResult(List<SkuDetails> skuDetails, ApiException error) {
                                if (error != null) {
                                    callbackDone(callback, Either.<Purchase, ApiException>left(error));
                                    return;
                                }

                                if (skuDetails == null || skuDetails.isEmpty()) {
                                    callbackDone(callback, Either.<Purchase, ApiException>left(
                                            new ParrotException(400, "billing.product.empty", "localhost")));
                                    return;
                                }

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails.get(0))
                                        .build();

                                BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    callbackDone(callback, Either.<Purchase, ApiException>left(
                                            new ParrotException(400, "billing.operation.unfinished", "localhost")));
                                    return;
                                }

                                // Because the update listener calls this once per purchase,
                                // callbackDone can run more than once for one launch.
                                mPurchaseCallback = new Callback<Purchase, ApiException>() {
                                    @Override
                                    public void onResult(Purchase result, ApiException error) {
                                        callbackDone(callback, Either.leftFavored(error, result));
                                    }
                                };
                            }
                        });
            }
        };
    }

    /**
     * Lists only INAPP purchases. The list is passed through either(), so a non-OK code hides it
     * behind the error.
     */
    public Async<List<Purchase>, ApiException> queryPurchases() {
        return new AbstractAsync<List<Purchase>, ApiException>() {
            @Override
            public void done(final Callback<List<Purchase>, ApiException> callback) {

                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        callbackDone(callback, either(billingResult, list));
                    }
                });
            }
        };
    }

    public Async<Boolean, ApiException> setup(final Context context) {
        return new AbstractAsync<Boolean, ApiException>() {
            @Override
            public void done(final Callback<Boolean, ApiException> callback) {
                // A new client is built each time done() runs, and its first OK answers. The Play
                // Billing library requires pending purchases to be enabled before build.
                isSetup = false;
                mBillingClient = BillingClient.newBuilder(context)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();

                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Only an OK result reaches the callback. isSetup stops a repeated OK of
                        // this connection, such as one after a reconnect, from reporting a second
                        // time.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (isSetup) {
                                return;
                            }

                            isSetup = true;

                            callbackDone(callback, either(billingResult, true));
                        }
                    }

                    // Nothing happens on disconnect. isSetup stays true and no reconnect is
                    // started here.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        };
    }
}
