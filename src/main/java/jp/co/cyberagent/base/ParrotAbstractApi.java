/*
 * Base for API clients of the push service. It chooses the base URL by environment and serializes
 * ParrotApiBody values to JSON request bodies. It signs bodies with HMAC-SHA256 over the JSON,
 * keyed by device id followed by token. The header names are the ones subclasses use to send
 * application id, device id and signature.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.dto.Loggable;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class ParrotAbstractApi extends BaseApiClient {

  protected static final String HEADER_APP_ID    = "x-parrot-application-id";
  protected static final String HEADER_DEVICE_ID = "x-parrot-device-id";
  protected static final String HEADER_SIGNATURE = "x-parrot-signature";

  private static final String TAG = ParrotAbstractApi.class.getSimpleName();

  @NonNull
  @Override
  protected String baseUrl(@NonNull Base.Environment environment) {
    return environment == Base.Environment.PRODUCT
        ? "https://push.service.example/api/v1/"
        : "https://stg.push.service.example/api/v1/";
  }

  @NonNull @Override protected String domainIdentifier() {
    return "push.service.example";
  }

  @NonNull
  protected RequestBody newBody(@NonNull ParrotApiBody<?> input) {
    MediaType type = MediaType.parse("application/json;charset=utf-8");
    return RequestBody.create(type, JsonUtil.toJson(input));
  }

  /**
   * The signature covers JsonUtil.toJson(body), the serialization newBody also uses. It therefore
   * matches only if the same body object is both signed and sent.
   */
  protected String provideSignature(@NonNull ParrotDevice device, @NonNull ParrotApiBody<? extends Loggable> body) {
    String hashedSignature = Util.hmacSHA256hash(
        device.id + device.token, JsonUtil.toJson(body));

    // Logged through BLog, which Base enables only in debug mode.
    BLog.v(TAG, "hashedSignature: %s", hashedSignature);
    return hashedSignature;
  }

  /**
   * Same computation from loose values. By Java string concatenation, a null deviceToken adds the
   * text "null" to the key.
   */
  protected String provideSignature(@NonNull String deviceId, String deviceToken,
                                    @NonNull ParrotApiBody<? extends Loggable> body) {
    return Util.hmacSHA256hash(
        deviceId + deviceToken, JsonUtil.toJson(body));
  }
}
