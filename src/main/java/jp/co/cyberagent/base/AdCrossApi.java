/*
 * Builds calls to the ad server for one ad or for a comma-joined list of ads, and returns typed
 * ApiCall objects that parse either the ad payload or an AdCrossFailureResponse. Callers start
 * from forAd or forBulk, each of which makes a fresh client and a builder that holds it. The
 * optional setters fill the du, amb and dvc query values, and build or buildBulk hands the builder
 * back to its client to assemble the URL. Every URL carries os=android_app, and the host depends
 * on the environment through baseUrl.
 */
package jp.co.cyberagent.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.AdCrossAdBulk;
import jp.co.cyberagent.base.dto.AdCrossFailureResponse;

/**
 * アドクロスAPIと通信するクライアント
 */
@Deprecated
class AdCrossApi extends BaseApiClient {

    @NonNull
    @Override
    protected String domainIdentifier() {
        return "promo.example";
    }

    public static AdCrossApi create() {
        return new AdCrossApi();
    }

    /**
     * The path is adc/<adId>, and the builder's fields supply the optional query values; a null
     * builder leaves all three of them null.
     */
    private ApiCall<AdCrossAd, AdCrossFailureResponse> callAd(String adId, AdCrossRequestBuilder crossRequest) {
        String os = "android_app";
        String du = crossRequest == null ? null : crossRequest.userIdentifier;
        String amb = crossRequest == null ? null : crossRequest.ambId;
        String dvc = crossRequest != null ? crossRequest.deviceId : null;
        final String url =
                newUri("adc")
                        .appendPath(adId)
                        .appendQuery("os", os)
                        .appendQuery("du", du)
                        .appendQuery("amb", amb)
                        .appendQuery("dvc", dvc).toString();
        return newCall(newRequest(url), AdCrossAd.class, AdCrossFailureResponse.class);
    }

    /**
     * Ids are joined with commas into one path segment, so ["a","b"] gives bulk/a,b; the query
     * values are chosen as in callAd.
     */
    private ApiCall<AdCrossAdBulk, AdCrossFailureResponse> callBulk(List<String> adIds, AdCrossRequestBuilder crossRequest) {
        final String join = TextUtils.join(",", adIds);
        String os = "android_app";
        String du = crossRequest == null ? null : crossRequest.userIdentifier;
        String amb = crossRequest == null ? null : crossRequest.ambId;
        String dvc = crossRequest != null ? crossRequest.deviceId : null;
        final String url = newUri("bulk")
                .appendPath(join)
                .appendQuery("os", os)
                .appendQuery("du", du)
                .appendQuery("amb", amb)
                .appendQuery("dvc", dvc).toString();
        return newCall(newRequest(url), AdCrossAdBulk.class, AdCrossFailureResponse.class);
    }

    /**
     * AdCross Request Builder
     */
    public static class AdCrossRequestBuilder {
        /**
         * Client that build and buildBulk delegate to; it is set once by the private constructors.
         */
        private final AdCrossApi owner;
        private String adId;
        private String userIdentifier;
        private String ambId;
        private String deviceId;
        private List<String> adIds;

        public AdCrossRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public AdCrossRequestBuilder setUserIdentifier(String userIdentifier) {
            this.userIdentifier = userIdentifier;
            return this;
        }

        public AdCrossRequestBuilder setAmbId(String ambId) {
            this.ambId = ambId;
            return this;
        }

        private AdCrossRequestBuilder(AdCrossApi owner, String adId) {
            this.owner = owner;
            this.adId = adId;
        }

        /**
         * Pair this with forAd, since only that constructor sets adId.
         */
        public ApiCall<AdCrossAd, AdCrossFailureResponse> build() {
            return owner.callAd(adId, this);
        }

        /**
         * Pair this with forBulk, since only that constructor sets adIds.
         */
        public ApiCall<AdCrossAdBulk, AdCrossFailureResponse> buildBulk() {
            return owner.callBulk(adIds, this);
        }

        private AdCrossRequestBuilder(AdCrossApi owner, List<String> adIds) {
            this.owner = owner;
            this.adIds = adIds;
        }
    }

    /**
     * Each call creates its own AdCrossApi, so builders share no client instance.
     */
    public static AdCrossRequestBuilder forAd(String adId) {
        return new AdCrossRequestBuilder(create(), adId);
    }

    public static AdCrossRequestBuilder forBulk(List<String> adIds) {
        return new AdCrossRequestBuilder(create(), adIds);
    }

    private AdCrossApi() {
    }

    @NonNull
    @Override
    protected String baseUrl(@NonNull Base.Environment env) {
        // PRODUCT selects the production host, and every other environment falls through to
        // staging.
        if (env == Base.Environment.PRODUCT) {
            return "https://promo.example/";
        } else {
            return "https://staging.promo.example/";
        }
    }
}
