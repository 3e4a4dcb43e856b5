/*
 * Sells Google Play in-app products through the Play Billing Library while a server keeps its own
 * record of each sale. Product data comes from the server and is matched to Play SKU details.
 * Purchases go through the billing library and are written to the Mine system log. Consumption
 * first registers and charges the purchase on the server, then consumes it on Play. mBilling and
 * mMine are created in onStart, and mParrotProductMap is filled only by getProducts. So callers
 * must run onStart, then setup or setupGame, then getProducts, before purchase or consume. Each
 * public call returns an Async that rejects with an ApiException carrying a status, a code and a
 * domain.
 */
package jp.co.cyberagent.base.parrot;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.Mine;
import jp.co.cyberagent.base.NetworkAddressHelper;
import jp.co.cyberagent.base.ParrotBase;
import jp.co.cyberagent.base.ParrotException;
import jp.co.cyberagent.base.Plugin;
import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.async.Tuple2;
import jp.co.cyberagent.base.dto.ParrotProduct;
import jp.co.cyberagent.base.dto.ParrotPurchaseCharge;
import jp.co.cyberagent.base.dto.ParrotPurchaseProduct;
import jp.co.cyberagent.base.dto.ParrotPurchaseProductList;
import jp.co.cyberagent.base.dto.ParrotPurchaseProductListResponse;
import jp.co.cyberagent.base.dto.ParrotPurchaseRecovery;
import jp.co.cyberagent.base.dto.ParrotPurchaseRegister;
import jp.co.cyberagent.base.dto.ParrotPurchaseTransactionId;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.util.BLog;

import org.json.JSONException;

public class Parrot extends ParrotBase {
	private static final String TAG = Parrot.class.getSimpleName();

	/**
	 * Product cache keyed by product ID, which doubles as the Play SKU ID; getProducts replaces
	 * it, and getProductById, purchase, purchaseGame, consume and consumeGame read it.
	 */
	private final Map<String, ParrotProduct> mParrotProductMap = new HashMap<>();
	/**
	 * Both fields stay null until onStart; only setup, setupGame and destroy check mBilling for
	 * null, so other methods need onStart to have run first.
	 */
	private ParrotBillingLibrary mBilling;
	private Mine mMine;

	@NonNull
	public static Parrot to() {
		return Plugin.getPlugin(Parrot.class);
	}


	/**
	 * The three constructors differ only in the proxy and JWT flags handed to ParrotBase; the
	 * second argument is always null, and omitted flags default to false.
	 */
	protected Parrot(final String appId)
	{
		super(appId, null, false, false);
	}

	protected Parrot(final String appId, boolean useProxy)
	{
		super(appId, null, useProxy, false);
	}

	protected Parrot(final String appId, boolean useProxy, final boolean useJwt)
	{
		super(appId, null, useProxy, useJwt);
	}

	@NonNull
	public static Parrot create(final String appId)
	{
		return new Parrot(appId);
	}

	@NonNull
	public static Parrot create(@NonNull final String appId, boolean useProxy)
	{
		return new Parrot(appId, useProxy);
	}

	@NonNull
	public static Parrot create(@NonNull final String appId, boolean useProxy, final boolean useJwt)
	{
		return new Parrot(appId, useProxy, useJwt);
	}

	@NonNull
	@Override
	protected Async<Void, AsyncException> onStart(final Context context, final Base base)
	{
		// These must exist before super.onStart returns, because every later chain step reads them
		// without a null check.
		mBilling = ParrotBillingLibrary.create();
		mMine = Mine.to();
		return super.onStart(context, base);
	}

	public Async<List<ParrotProduct>, ApiException> getProducts()
	{
		// Fails fast with 401 billing.setup.incomplete before any token or network request is
		// made.
		if (!mBilling.isSetup()) {
			return rejectOnSetupIncomplete();
		}

		// Carries the server's product map from the third step to the fourth, because the SKU
		// query result alone lacks the server-side product data.
		final Map<String, ParrotPurchaseProduct> parrotItemMap = new HashMap<>();
		// Chain: get a fresh user token, fetch the server product list, query Play for those SKUs,
		// then merge both sources into the cache and a sorted list.
		return getFreshUserToken()
				.then(new AsyncFilter<ParrotUserToken, ParrotPurchaseProductListResponse, ApiException>() {
					@Override
					public Async<ParrotPurchaseProductListResponse, ApiException> filter(final ParrotUserToken in)
					{
						final ParrotPurchaseProductList dto = new ParrotPurchaseProductList();
						dto.user.token = in.token;
						return ApiAsync.when(ParrotApi.call()
								.productsList(getAppId(), getDevice(), dto));
					}
				})
				.then(new Filter<ParrotPurchaseProductListResponse, Map<String, ParrotPurchaseProduct>>() {
					@Override
					public Map<String, ParrotPurchaseProduct> filter(final ParrotPurchaseProductListResponse in)
					{
						BLog.d(TAG, "ParrotApi#productsList result=%s", in);
						// The response type is itself usable as a Map, so it is passed on as a
						// read-only view.
						return Collections.unmodifiableMap(in);
					}
				})
				.then(new AsyncFilter<Map<String, ParrotPurchaseProduct>, List<SkuDetails>, ApiException>() {
					@Override
					public Async<List<SkuDetails>, ApiException> filter(final Map<String, ParrotPurchaseProduct> in)
					{
						// A null or empty server list ends the chain with 400 response.body.empty
						// instead of querying Play with no SKUs.
						if (in != null && !in.isEmpty()) {
							parrotItemMap.clear();
							parrotItemMap.putAll(in);
							return mBilling.querySkuDetails(new ArrayList<>(in.keySet()));
						}
						else {
							return Async.reject(new ApiException(400, "response.body.empty", "localhost"));
						}
					}
				})
				.then(new Filter<List<SkuDetails>, List<ParrotProduct>>() {
					@Override
					public List<ParrotProduct> filter(final List<SkuDetails> in)
					{
						// Only products known to both the server and Play survive this merge.
						final Map<String, ParrotProduct> parrotProductMap = convertProductMap(parrotItemMap, in);
						// Clearing before putAll drops products that the server or Play no longer
						// returns.
						mParrotProductMap.clear();
						mParrotProductMap.putAll(parrotProductMap);
						List<ParrotProduct> parrotProducts = new ArrayList<>(mParrotProductMap.values());
						// Orders by productId with String.compareTo, which is lexicographic:
						// "coin_100" sorts before "coin_50" because '1' is less than '5'.
						Collections.sort(parrotProducts, new Comparator<ParrotProduct>() {
							@Override
							public int compare(final ParrotProduct lhs, final ParrotProduct rhs)
							{
								return lhs.productId.compareTo(rhs.productId);
							}
						});
						return parrotProducts;
					}
				});
	}

	/**
	 * Throws only when the cache is empty; with a filled cache an unknown ID returns null instead.
	 */
	public ParrotProduct getProductById(String productId) throws ApiException {
		if (mParrotProductMap.isEmpty()) {
			throw new ApiException(400, "billing.product.empty", "play.google.com");
		}
		return mParrotProductMap.get(productId);
	}

	public Async<List<ParrotProduct>, ApiException> getGameProducts()
	{
		return getProducts();
	}

	/**
	 * Rejects with 400 billing.object.empty before onStart, or 400 required.argument.empty for a
	 * null activity or empty licenseKey. Otherwise it ignores the setup boolean and returns
	 * recoverPurchase's result.
	 */
	public Async<Boolean, ApiException> setup(final Activity activity, final String licenseKey)
	{
		if (mBilling == null) {
			return rejectOnBillingObjectEmpty();
		}
		if (activity == null || TextUtils.isEmpty(licenseKey)) {
			return rejectOnEmptyRequiredArgument();
		}

		return mBilling.setup(activity)
				.then(new AsyncFilter<Boolean, Boolean, ApiException>() {
					@Override
					public Async<Boolean, ApiException> filter(final Boolean in)
					{
						return recoverPurchase();
					}
				});
	}
	/**
	 * Same guards as setup, but recovery only lists owned purchases and does not consume them or
	 * contact the server.
	 */
	public Async<List<ParrotPurchaseRecovery>, ApiException> setupGame(final Activity activity, final String licenseKey)
	{
		if (mBilling == null) {
			return rejectOnBillingObjectEmpty();
		}
		if (activity == null || TextUtils.isEmpty(licenseKey)) {
			return rejectOnEmptyRequiredArgument();
		}

		return mBilling.setup(activity)
				.then(new AsyncFilter<Boolean, List<ParrotPurchaseRecovery>, ApiException>() {
					@Override
					public Async<List<ParrotPurchaseRecovery>, ApiException> filter(final Boolean in)
					{
						return recoverGamePurchase();
					}
				});
	}

	public Async<Purchase, ApiException> purchase(final Activity activity, final String productId,
			final String description)
	{
		// The checks run in this order, so the first failing one decides the error: user token,
		// billing setup, product cache, then description.
		if (!isUserTokenCreated()) {
			return rejectOnEmptyUserToken();
		}
		if (!mBilling.isSetup()) {
			return rejectOnSetupIncomplete();
		}
		if (mParrotProductMap.isEmpty()) {
			return rejectOnEmptyProduct();
		}
		if (TextUtils.isEmpty(description)) {
			return Async.reject(new ApiException(400, "billing.description.empty", "localhost"));
		}

		// The BiFilter receives either the purchase or the failure, so both outcomes are handled
		// in one step.
		return mBilling.launchPurchaseFlow(activity, productId)
				.then(new BiFilter<Purchase, ApiException, Async<Purchase, ApiException>>() {
					@Override
					public Async<Purchase, ApiException> filter(final Purchase purchase, final ApiException in)
					{
						// Success requires a non-null purchase whose first SKU is non-null. Its
						// order fields are logged as cab_google_play_purchase. Otherwise the error
						// is logged and the same exception is rejected.
						if (purchase != null && purchase.getSkus().size() != 0 && purchase.getSkus().get(0) != null) {
							final Map<String, Object> contents = new HashMap<>();
							contents.put("orderId", purchase.getOrderId());
							contents.put("packageName", purchase.getPackageName());
							contents.put("sku", purchase.getSkus().get(0));
							contents.put("purchaseTime", purchase.getPurchaseTime());
							contents.put("purchaseState", purchase.getPurchaseState());
							contents.put("token", purchase.getPurchaseToken());

							// The log request is not part of the returned chain, so the purchase
							// resolves without waiting for it.
							mMine.addSysLog()
									.actionType("cab_google_play_purchase")
									.contents(contents)
									.applicationId(getAppId())
									.userToken(getUserToken())
									.build()
									.request()
									.done();
							return Async.resolve(purchase);
						}
						else {
							logError("cab_google_play_purchase", in);
							return Async.reject(in);
						}
					}
				});
	}

	public Async<Purchase, ApiException> purchaseGame(final Activity activity, final String productId,
			final String description)
	{
		// Only forwards to purchase, so a non-empty description is still required.
		return purchase(activity, productId, description);
	}

	/**
	 * Same flow and logging as purchase, minus the description check.
	 */
	public Async<Purchase, ApiException> purchaseGame(final Activity activity, final String skuId,
			final String gameUserId, final String gameItemInfo)
	{
		if (!isUserTokenCreated()) {
			return rejectOnEmptyUserToken();
		}
		if (!mBilling.isSetup()) {
			return rejectOnSetupIncomplete();
		}
		if (mParrotProductMap.isEmpty()) {
			return rejectOnEmptyProduct();
		}

		return mBilling.launchPurchaseFlow(activity, skuId)
				.then(new BiFilter<Purchase, ApiException, Async<Purchase, ApiException>>() {
					@Override
					public Async<Purchase, ApiException> filter(final Purchase purchase, final ApiException in)
					{
						if (purchase != null && purchase.getSkus().size() > 0 && purchase.getSkus().get(0) != null) {
							final Map<String, Object> contents = new HashMap<>();
							contents.put("orderId", purchase.getOrderId());
							contents.put("packageName", purchase.getPackageName());
							contents.put("sku", purchase.getSkus().get(0));
							contents.put("purchaseTime", purchase.getPurchaseTime());
							contents.put("purchaseState", purchase.getPurchaseState());
							contents.put("token", purchase.getPurchaseToken());

							mMine.addSysLog()
									.actionType("cab_google_play_purchase")
									.contents(contents)
									.applicationId(getAppId())
									.userToken(getUserToken())
									.build()
									.request()
									.done();
							return Async.resolve(purchase);
						}
						else {
							logError("cab_google_play_purchase", in);
							return Async.reject(in);
						}
					}
				});
	}

	/**
	 * Runs no setup or token checks of its own; each owned purchase is wrapped as a
	 * ParrotPurchaseRecovery without being consumed.
	 */
	public Async<List<ParrotPurchaseRecovery>, ApiException> recoverGamePurchase() {
		return mBilling.queryPurchases()
				.then(new AsyncFilter<List<Purchase>, List<ParrotPurchaseRecovery>, ApiException>() {
					@Override
					public Async<List<ParrotPurchaseRecovery>, ApiException> filter(final List<Purchase> in)
					{
						final List<Async<ParrotPurchaseRecovery, ApiException>> purchases = new ArrayList<>();

						for (final Purchase purchase : in) {
							purchases.add(Async.resolve(new ParrotPurchaseRecovery(purchase)));
						}
						return Async.all(purchases);
					}
				});
	}


	public Async<Boolean, ApiException> recoverPurchase()
	{
		if (!isUserTokenCreated()) {
			return rejectOnEmptyUserToken();
		}

		if (!mBilling.isSetup()) {
			return rejectOnSetupIncomplete();
		}

		// Products are refreshed first because consume rejects any purchase whose SKU is missing
		// from the cache.
		return getProducts()
				.then(new AsyncFilter<List<ParrotProduct>, List<Purchase>, ApiException>() {
					@Override
					public Async<List<Purchase>, ApiException> filter(final List<ParrotProduct> in)
					{
						return mBilling.queryPurchases();
					}
				})
				.then(new AsyncFilter<List<Purchase>, List<Boolean>, ApiException>() {
					@Override
					public Async<List<Boolean>, ApiException> filter(final List<Purchase> in)
					{
						final List<Async<Boolean, ApiException>> consumptions = new ArrayList<>();
						for (final Purchase purchase : in) {
							// Each owned purchase goes through the full server register, charge
							// and consume path via recoverConsumption.
							consumptions.add(recoverConsumption(purchase));
						}
						return Async.all(consumptions);
					}
				})
				.then(new AsyncFilter<List<Boolean>, Boolean, ApiException>() {
					@Override
					public Async<Boolean, ApiException> filter(final List<Boolean> in)
					{
						// The individual results are discarded; the call yields true once the
						// combined consumptions resolve.
						return Async.resolve(true);
					}
				});
	}

	/**
	 * Consumes on Play directly, skipping the server register and charge steps that consume
	 * performs, but still requires the SKU to be in the cache.
	 */
	public Async<Boolean, ApiException> consumeGame(final Purchase purchase)
	{
		BLog.d(TAG, "Consuming purchase info=%s", purchase);

		if (purchase == null || purchase.getSkus().size() == 0 || purchase.getSkus().get(0) == null) {
			return rejectOnEmptyProduct();
		}
		// A purchase whose first SKU is not cached is rejected with 400 billing.product.empty, for
		// example before getProducts has succeeded.
		final ParrotProduct product = mParrotProductMap.get(purchase.getSkus().get(0));
		if (product == null) {
			return rejectOnEmptyProduct();
		}

		return mBilling.consume(purchase)
				.then(new BiFilter<Boolean, ApiException, Async<Boolean, ApiException>>() {
					@Override
					public Async<Boolean, ApiException> filter(final Boolean consumed, final ApiException in)
					{
						if (consumed != null) {
							final Map<String, Object> contents = new HashMap<>();
							contents.put("orderId", purchase.getOrderId());
							contents.put("consumed", consumed);
							mMine.addSysLog()
									.actionType("cab_google_play_consumption")
									.contents(contents)
									.applicationId(getAppId())
									.userToken(getUserToken())
									.build()
									.request()
									.done();
							return Async.resolve(consumed);
						}
						else {
							logError("cab_google_play_consumption", in);
							return Async.reject(in);
						}
					}
				});
	}

	public Async<Boolean, ApiException> consume(final Purchase purchase)
	{
		BLog.d(TAG, "Consuming purchase info=%s", purchase);

		if (purchase == null || purchase.getSkus().size() == 0 || purchase.getSkus().get(0) == null) {
			return rejectOnEmptyProduct();
		}
		final ParrotProduct product = mParrotProductMap.get(purchase.getSkus().get(0));
		if (product == null) {
			return rejectOnEmptyProduct();
		}

		// Chain: fresh token, register the purchase to get a transaction ID, charge it with Play's
		// purchase JSON and signature, consume on Play, then log.
		return getFreshUserToken()
				.then(new AsyncFilter<ParrotUserToken, Tuple2<String, ParrotPurchaseTransactionId>, ApiException>() {
					@Override
					public Async<Tuple2<String, ParrotPurchaseTransactionId>, ApiException> filter(final ParrotUserToken in)
					{
						final ParrotPurchaseRegister dto = new ParrotPurchaseRegister();
						dto.purchase.productId = product.productId;
						dto.purchase.description = product.description;
						dto.user.token = in.token;

						// join keeps the token next to the register response: value1 is the token
						// and value2 the transaction ID, which the charge step needs.
						return Async.join(in.token, ApiAsync.when(ParrotApi.call()
								.purchaseRegister(getAppId(), getDevice(), dto)));
					}
				})
				.then(new AsyncFilter<Tuple2<String, ParrotPurchaseTransactionId>, Void, ApiException>() {
					@Override
					public Async<Void, ApiException> filter(
							final Tuple2<String, ParrotPurchaseTransactionId> in)
					{
						final ParrotPurchaseCharge dto = new ParrotPurchaseCharge();
						dto.user.token = in.value1;
						dto.purchase.purchaseData = purchase.getOriginalJson();
						dto.purchase.signature = purchase.getSignature();
						// The tid from registration ties this charge to the registered purchase.
						dto.purchase.tid = in.value2.tid;
						dto.log.common.client_ip = NetworkAddressHelper.getAddress(NetworkAddressHelper.AddressType.values());
						BLog.v(TAG, "ParrotPurchaseCharge dto=%s", dto);

						return ApiAsync.when(ParrotApi.call()
								.purchaseCharge(getAppId(), getDevice(), dto));
					}
				})
				.then(new BiFilter<Void, ApiException, Async<Boolean, ApiException>>() {
					@Override
					public Async<Boolean, ApiException> filter(final Void in, final ApiException e)
					{
						// A client error such as a 4xx status still consumes on Play. Any other
						// error, for example a 500, rejects without consuming, so the purchase
						// stays unconsumed on Play.
						if (e != null) {
							BLog.w(TAG, "Parrot purchase failed: { status: %s, code: %s, message:%s }", e.getStatus(),
									e.getCode(), e.getMessage());
							if (e.isClientError()) {
								BLog.i(TAG, "Proceed to google play consumption while parrot purchase erred");
								return mBilling.consume(purchase);
							}
							return Async.reject(e);
						}
						return mBilling.consume(purchase);
					}
				})
				.then(new BiFilter<Boolean, ApiException, Async<Boolean, ApiException>>() {
					@Override
					public Async<Boolean, ApiException> filter(final Boolean consumed, final ApiException in)
					{
						// A non-null consumed value marks success; the log records the order ID
						// with that value.
						if (consumed != null) {
							final Map<String, Object> contents = new HashMap<>();
							contents.put("orderId", purchase.getOrderId());
							contents.put("consumed", consumed);
							mMine.addSysLog()
									.actionType("cab_google_play_consumption")
									.contents(contents)
									.applicationId(getAppId())
									.userToken(getUserToken())
									.build()
									.request()
									.done();
							return Async.resolve(consumed);
						}
						else {
							logError("cab_google_play_consumption", in);
							return Async.reject(in);
						}
					}
				});
	}

	/**
	 * Does nothing if onStart never created the billing object.
	 */
	public void destroy()
	{
		if (mBilling != null) {
			mBilling.destroy();
		}
	}

	/**
	 * Local argument and state checks use domain localhost and status 400. Only the setup check
	 * uses 401, and product checks report play.google.com.
	 */
	@NonNull
	private <T> Async<T, ApiException> rejectOnBillingObjectEmpty()
	{
		return Async.reject(new ApiException(400, "billing.object.empty", "localhost"));
	}

	@NonNull
	private <T> Async<T, ApiException> rejectOnEmptyRequiredArgument()
	{
		return Async.reject(new ApiException(400, "required.argument.empty", "localhost"));
	}

	private <T> Async<T, ApiException> rejectOnEmptyProduct()
	{
		BLog.v(TAG, "Process rejected due to empty product");
		return Async.reject(new ApiException(400, "billing.product.empty", "play.google.com"));
	}

	private <T> Async<T, ApiException> rejectOnSetupIncomplete()
	{
		BLog.v(TAG, "Process rejected due to incomplete setup");
		return Async.reject(new ApiException(401, "billing.setup.incomplete", "localhost"));
	}

	/**
	 * Wraps consume for recovery: on success it logs cab_purchase_recover with the order ID and
	 * passes the consumed value through; on failure it logs and rejects with the same exception.
	 */
	private Async<Boolean, ApiException> recoverConsumption(final Purchase purchase)
	{
		return consume(purchase)
				.then(new BiFilter<Boolean, ApiException, Async<Boolean, ApiException>>() {
					@Override
					public Async<Boolean, ApiException> filter(final Boolean in, final ApiException e)
					{
						final Map<String, Object> contents = new HashMap<>();
						if (in != null) {
							contents.put("orderId", purchase.getOrderId());
							mMine.addSysLog()
									.actionType("cab_purchase_recover")
									.contents(contents)
									.applicationId(getAppId())
									.userToken(getUserToken())
									.build()
									.request()
									.done();
							return Async.resolve(in);
						}
						else {
							logError("cab_purchase_recover", e);
							return Async.reject(e);
						}
					}
				});
	}

	/**
	 * Reads e unconditionally, so callers must pass a non-null exception; detail is added only for
	 * ParrotException.
	 */
	private void logError(final String action, final ApiException e)
	{
		final Map<String, Object> error = new HashMap<>();
		error.put("status", e.getStatus());
		error.put("code", e.getCode());
		error.put("domainId", e.getDomainId());
		if (e instanceof ParrotException) {
			error.put("detail", ((ParrotException) e).getDetail());
		}

		final Map<String, Object> contents = new HashMap<>();
		contents.put("error", error);
		mMine.addSysLog()
				.actionType(action)
				.contents(contents)
				.applicationId(getAppId())
				.userToken(getUserToken())
				.build()
				.request()
				.done();
	}

	/**
	 * For each server entry it scans all Play details and keeps matching SKUs, re-parsing each
	 * match's original JSON. Server {a, b} with Play details {a, c} yields {a}, and entries whose
	 * JSON fails to parse are dropped.
	 */
	private Map<String, ParrotProduct> convertProductMap(Map<String, ParrotPurchaseProduct> parrotItemMap, List<SkuDetails> result) {
		Map<String, ParrotProduct> products = new HashMap<>();

		for(Map.Entry<String, ParrotPurchaseProduct> item : parrotItemMap.entrySet()) {
			String key = item.getKey();
			ParrotPurchaseProduct value = item.getValue();
			for (SkuDetails skuDetails : result) {
				Log.d(TAG, skuDetails.getSku() + " = " + key);
				if (skuDetails.getSku().equals(key)) {
					try {
						jp.co.cyberagent.base.parrot.util.SkuDetails details = new jp.co.cyberagent.base.parrot.util.SkuDetails(skuDetails.getOriginalJson());
						products.put(key, new ParrotProduct(key, value, details));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return products;
	}
}
