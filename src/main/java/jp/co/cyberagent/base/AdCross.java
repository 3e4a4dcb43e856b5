/*
 * A plugin that fetches ads for a single zone id or for a list of them through AdCrossApi
 * requests. onStart reads the opt-out state, and each request then attaches the device id and both
 * login ids only when the user has not opted out; otherwise it sends null for them. getAds unwraps
 * the bulk response into its list of results.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.AdCrossAdBulk;

import okhttp3.Response;

/**
 * @deprecated このプラグインの利用は推奨していません。
 */
@Deprecated
public class AdCross extends Plugin {

   private static final String TAG = "AdCross";

   private AdCross() {
   }

   @NonNull
   public static AdCross create() {
      return new AdCross();
   }

   @NonNull
   public static AdCross to() {
      return Plugin.getPlugin(AdCross.class);
   }

   /**
    * Set in onStart and read by each id getter. It stays false until onStart runs, so a request
    * made before that still sends the ids.
    */
   private boolean mIsOptOut;

   @Override
   @NonNull
   protected Async<Void, AsyncException> onStart(Context context, Base base) {
      // Read once per start, so a later change to the opt-out setting is not seen until onStart
      // runs again.
      mIsOptOut = PrivacyUtil.isOptOut(context);
      return super.onStart(context, base);
   }

   /**
    * ログインしていればユーザ ID を返す<br />
    * オプトアウトしている場合は null を返す
    *
    * @return ログイン中ユーザ ID
    */
   private String getLoginAmebaId() {
      if (mIsOptOut) return null;
      return getSettings().getLoginAmebaId();
   }

   /**
    * ログインしていればユーザ ID を返す<br />
    * オプトアウトしている場合は null を返す
    *
    * @return ログイン中ユーザ ID
    */
   private String getLoginDekaUserId() {
      if (mIsOptOut) return null;
      return getSettings().getLoginDekaUserId();
   }

   /**
    * デバイス ID を返す<br />
    * オプトアウトしている場合は null を返す
    *
    * @return デバイス ID
    */
   private String getParrotDeviceId() {
      if (mIsOptOut) return null;
      return getSettings().getParrotDeviceId();
   }

   /**
    * ゾーン ID を指定して広告を取得する
    *
    * @param zoneid ゾーン ID
    * @return 広告データ {@link AdCrossAd}
    */
   public Async<AdCrossAd, ApiException> getAd(@NonNull String zoneid) {
      // The ids are read at call time, so each request follows the opt-out flag as last set.
      return ApiAsync.when(AdCrossApi.forAd(zoneid)
            .setDeviceId(getParrotDeviceId())
            .setUserIdentifier(getLoginDekaUserId())
            .setAmbId(getLoginAmebaId())
            .build());
   }

   /**
    * ゾーン ID リストを指定して広告リストを取得する
    *
    * @param zoneids ゾーン ID のリスト
    * @return 広告データのリスト {@link AdCrossAd}
    */
   public Async<List<AdCrossAd>, ApiException> getAds(@NonNull List<String> zoneids) {
      return ApiAsync.when(AdCrossApi.forBulk(zoneids)
            .setDeviceId(getParrotDeviceId())
            .setUserIdentifier(getLoginDekaUserId())
            .setAmbId(getLoginAmebaId())
            .buildBulk())
            .then(
                  new ApiFilter<AdCrossAdBulk, List<AdCrossAd>>() {
                     @Override
                     public List<AdCrossAd> filter(Response response, AdCrossAdBulk result) {
                        // A null body gives a null list rather than an empty one.
                        return result == null ? null : result.results;
                     }
                  });
   }
}
