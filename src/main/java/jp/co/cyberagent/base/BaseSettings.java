/*
 * Settings shared by Base and its plugins. The debug flag and environment are fixed at
 * construction. The remaining fields are package-writable: Base stores the builder label and any
 * auth or Parrot plugin here. Each getter delegates to its plugin and returns null when no such
 * plugin was registered. toString reports only debug, environment and mUserAgent.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;
import jp.co.cyberagent.base.plugin.ParrotInterface;

public class BaseSettings {

  final boolean      mIsDebug;
  final Base.Environment mEnvironment;

  boolean mIsAdTrackingEnabled;
  String  mAdvertisingId;
  /**
   * Base fills this from the builder label. mUserAgent is a separate field, and it is the one
   * toString prints.
   */
  String  mAppUserAgent;
  String  mUserAgent;

  DekaAuthInterface  mDekaAuth;
  ParrotInterface    mParrot;
  AmebaAuthInterface mAmebaAuth;

  BaseSettings(boolean isDebug, Base.Environment environment) {
    mIsDebug     = isDebug;
    mEnvironment = environment;
  }

  public String getParrotDeviceId() {
    return mParrot == null ? null : mParrot.getDeviceId();
  }

  public String getParrotAppId() {
    return mParrot == null ? null : mParrot.getAppId();
  }

  public String getLoginAmebaId() {
    return mAmebaAuth == null ? null : mAmebaAuth.getLoginAmebaId();
  }

  public String getLoginDekaUserId() {
    return mDekaAuth == null ? null : mDekaAuth.getLoginUserId();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(300);
    sb.append("BaseSettings");
    sb.append(":{");

    sb.append("isDebug=");
    sb.append(mIsDebug);

    sb.append(", ");

    sb.append("environment=");
    sb.append(mEnvironment);

    sb.append(", ");

    sb.append("userAgent=");
    sb.append(mUserAgent);

    sb.append("}");
    return sb.toString();
  }
}
