/*
 * Builds the signed HTTP calls that Parrot sends to the server. Each of the four methods posts a
 * ParrotApiBody to the same "device" URI. The body's method string selects the server operation
 * and its data field holds the request DTO. Application ID, device ID and signature headers are
 * added to each request. The returned ApiCall names both the success type to parse and
 * ParrotFailureResponse for errors, and Parrot runs it through ApiAsync.when.
 */
package jp.co.cyberagent.base.parrot;

import jp.co.cyberagent.base.ParrotAbstractApi;
import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotFailureResponse;
import jp.co.cyberagent.base.dto.ParrotPurchaseCharge;
import jp.co.cyberagent.base.dto.ParrotPurchaseGet;
import jp.co.cyberagent.base.dto.ParrotPurchaseGetResponse;
import jp.co.cyberagent.base.dto.ParrotPurchaseProductList;
import jp.co.cyberagent.base.dto.ParrotPurchaseProductListResponse;
import jp.co.cyberagent.base.dto.ParrotPurchaseRegister;
import jp.co.cyberagent.base.dto.ParrotPurchaseTransactionId;

public class ParrotApi extends ParrotAbstractApi
{
	private static final String TAG = ParrotApi.class.getSimpleName();

	protected ParrotApi()
	{
		super();
	}

	/*default*/static ParrotApi call()
	{
		// Returns a new instance per call, so chain steps never share a request builder.
		return new ParrotApi();
	}

	/*default*/ApiCall<ParrotPurchaseProductListResponse, ParrotFailureResponse> productsList(
			final String appId, final ParrotDevice device,
			final ParrotPurchaseProductList dto)
	{
		// All operations share this URI; the server tells them apart only by apiBody.method.
		final String url = newUri("device").toString();
		final ParrotApiBody apiBody = new ParrotApiBody();
		apiBody.method = "play.products.list";
		apiBody.data = dto;

		// The signature is computed from the device and the finished body, so method and data must
		// be set before this call.
		return newCall(
				newRequest(url)
						.post(newBody(apiBody))
						.addHeader("x-parrot-application-id", appId)
						.addHeader("x-parrot-device-id", device.id)
						.addHeader("x-parrot-signature", provideSignature(device, apiBody)),
				ParrotPurchaseProductListResponse.class,
				ParrotFailureResponse.class);
	}

	/*default*/ApiCall<ParrotPurchaseGetResponse, ParrotFailureResponse> purchaseGet(
			final String appId, final ParrotDevice device,
			final ParrotPurchaseGet dto)
	{
		final String url = newUri("device").toString();
		final ParrotApiBody apiBody = new ParrotApiBody();
		apiBody.method = "purchase.googlePlay.get";
		apiBody.data = dto;

		return newCall(
				newRequest(url)
						.post(newBody(apiBody))
						.addHeader("x-parrot-application-id", appId)
						.addHeader("x-parrot-device-id", device.id)
						.addHeader("x-parrot-signature", provideSignature(device, apiBody)),
				ParrotPurchaseGetResponse.class,
				ParrotFailureResponse.class);
	}

	/*default*/ApiCall<ParrotPurchaseTransactionId, ParrotFailureResponse> purchaseRegister(
			final String appId, final ParrotDevice device,
			final ParrotPurchaseRegister dto)
	{
		final String url = newUri("device").toString();
		final ParrotApiBody apiBody = new ParrotApiBody();
		apiBody.method = "purchase.googlePlay.register";
		apiBody.data = dto;

		return newCall(
				newRequest(url)
						.post(newBody(apiBody))
						.addHeader("x-parrot-application-id", appId)
						.addHeader("x-parrot-device-id", device.id)
						.addHeader("x-parrot-signature", provideSignature(device, apiBody)),
				ParrotPurchaseTransactionId.class,
				ParrotFailureResponse.class);
	}

	/*default*/ApiCall<Void, ParrotFailureResponse> purchaseCharge(
			final String appId, final ParrotDevice device,
			final ParrotPurchaseCharge dto)
	{
		final String url = newUri("device").toString();
		final ParrotApiBody apiBody = new ParrotApiBody();
		apiBody.method = "purchase.googlePlay.charge";
		apiBody.data = dto;

		// Declares Void as the success type, so no body is parsed on success; Parrot only checks
		// whether an exception arrived.
		return newCall(
				newRequest(url)
						.post(newBody(apiBody))
						.addHeader("x-parrot-application-id", appId)
						.addHeader("x-parrot-device-id", device.id)
						.addHeader("x-parrot-signature", provideSignature(device, apiBody)),
				Void.class,
				ParrotFailureResponse.class);
	}
}
