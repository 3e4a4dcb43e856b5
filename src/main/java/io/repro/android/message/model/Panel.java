package io.repro.android.message.model;

import io.repro.android.Assert;
import io.repro.android.Log;
import io.repro.android.Utils;
import io.repro.android.message.model.html.HtmlMessagePanel;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display content parsed from one panel JSON object. Every string field read with optString is
 * non-null, and absent keys become empty strings.
 */
public class Panel implements Serializable {
  /**
   * The trailing 'Z' is quoted, so it is matched as a literal character rather than parsed as a
   * time zone.
   */
  private static final  String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  protected static final String SERVICE_NAME_LOYN = "loyn";
  protected static final String SERVICE_NAME_SILVEREGG = "silver_egg_v2";

  static final String KEY_FOR_TITLE_TEXT_COLOR = "header_text_color";
  static final String KEY_FOR_BODY_TEXT_COLOR = "body_text_color";
  static final String KEY_FOR_WINDOW_BACKGROUND_COLOR = "window_bg_color";
  static final String KEY_FOR_DIALOG_BACKGROUND_COLOR = "dialog_bg_color";
  static final String KEY_FOR_CALL_TO_ACTION_1_TEXT_COLOR = "cta_primary_text_color";
  static final String KEY_FOR_CALL_TO_ACTION_2_TEXT_COLOR = "cta_secondary_text_color";
  static final String KEY_FOR_CALL_TO_ACTION_1_BACKGROUND_COLOR = "cta_primary_bg_color";
  static final String KEY_FOR_CALL_TO_ACTION_2_BACKGROUND_COLOR = "cta_secondary_bg_color";

  private static final Pattern FILE_EXTENSION_PATTERN = Pattern.compile("(\\.[^./]+$)");

  public enum ImageStatus {
    NOT_LOADED,
    LOADED_OK,
    LOADED_FAILED
  }

  protected final boolean mIsLargeDisplay;

  /**
   * This is the only mutable state. It starts as NOT_LOADED, is serialized with the panel, and in
   * this class is accessed only through the synchronized getter and setter.
   */
  private ImageStatus mImageStatus = ImageStatus.NOT_LOADED;
  private final String mTitle;
  private final String mBody;
  private final String mImageUrl;
  private final String mCallToAction1;
  private final String mCallToAction1Url;
  private final String mCallToAction2;
  private final String mCallToAction2Url;
  private final String mCloseButtonId;
  private final String mCallToAction1Event;
  private final String mCallToAction2Event;
  private final String mCallToAction1ButtonId;
  private final String mCallToAction2ButtonId;
  private final String mServiceName;
  private final String mUpdatedAt;

  /**
   * Title of the in-app message
   * 
   * @return Title of the in-app message
   */
  public String getTitle() {
    return mTitle;
  }

  /**
   * Body of the in-app message
   * 
   * @return Body of the in-app message
   */
  public String getBody() {
    return mBody;
  }

  /**
   * URL string of the in-app message
   * 
   * @return URL string of the in-app message
   */
  public String getImageUrl() {
    return mImageUrl;
  }

  /**
   * Title of call to action 1
   *  
   * @return Title of call to action 1
   */
  public String getCallToAction1() {
    return mCallToAction1;
  }

  /**
   * URL of call to action 1
   *  
   * @return URL of call to action 1
   */
  public String getCallToAction1Url() {
    return mCallToAction1Url;
  }
  
  /**
   * Event name for call to action 1
   * 
   * @return Event name for call to action 1
   */
  public String getCallToAction1Event() {
    return mCallToAction1Event;
  }

  /**
   * Button ID for primary call to action
   * @return button id for primary call to action
   */
  public String getCallToAction1ButtonId() {
    return mCallToAction1ButtonId;
  }

  /**
   * Title of call to action 2
   *  
   * @return Title of call to action 2
   */
  public String getCallToAction2() {
    return mCallToAction2;
  }

  /**
   * URL of call to action 2
   *  
   * @return URL of call to action 2
   */
  public String getCallToAction2Url() {
    return mCallToAction2Url;
  }
  
  /**
   * Event name for call to action 2
   * 
   * @return Event name for call to action 2
   */
  public String getCallToAction2Event() {
    return mCallToAction2Event;
  }

  /**
   * Button ID for secondary call to action
   * @return button id for secondary call to action
   */
  public String getCallToAction2ButtonId() {
    return mCallToAction2ButtonId;
  }

  public String getCloseButtonId() {
    return mCloseButtonId;
  }

  public String getServiceName() {
    return mServiceName;
  }

  public String getUpdatedAt() {
    return mUpdatedAt;
  }

  /**
   * Get Date object parsed updated_at.
   * Maybe NULL if parse failed.
   * @return Date object of updated_at attribute if parse succeeded. Otherwise null.
   */
  public Date getUpdatedAtAsDate() {
    // A new SimpleDateFormat is created per call, since instances of that class are not safe to
    // share between threads. Locale.US keeps parsing independent of the device locale.
    final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    // The trailing Z marks UTC.
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      // An absent updated_at is stored as an empty string, which fails to parse and yields null
      // here.
      return dateFormat.parse(this.mUpdatedAt);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Whether if this message is a Loyn message.
   * @return True if this message is a Loyn message.
   */
  protected boolean isLoynMessage() {
    return SERVICE_NAME_LOYN.equals(mServiceName);
  }

  /**
   * Whether if this message is a SilverEgg message.
   * @return True if this message is a SilverEgg message.
   */
  public boolean isSilverEggMessage() {
    return SERVICE_NAME_SILVEREGG.equals(mServiceName);
  }

  /**
   * get information about image status
   * @return ImageStatus
   */
  public synchronized ImageStatus getImageStatus() {
    return mImageStatus;
  }

  /**
   * set information about image status
   * @param status
   */
  public synchronized void setImageStatus(ImageStatus status) {
    mImageStatus = status;
  }

  /**
   * Has valid url in {@code url} JSON attribute.
   *
   * @return true if it has a valid image url
   */
  public boolean hasValidImageUrl() {
    // The length check matters because the constructor stores an absent image_url as an empty
    // string, not null.
    return getImageUrl() != null && getImageUrl().length() != 0;
  }

  /**
   * Return panel instance with {@code data}.
   *
   * @param data
   * @param kind Message kind ({@code InAppMessage.Kind})
   * @param isLargeDisplay
   * @param messageId
   * @return new Panel
   * @throws JSONException
   * @throws IllegalArgumentException
   */
  static Panel newPanel(JSONObject data, InAppMessage.Kind kind, boolean isLargeDisplay, String messageId)
      throws JSONException, IllegalArgumentException {

    // kind must be non-null, because switching on a null enum throws NullPointerException. The
    // throw after the switch is reached only for a Kind with no case here.
    switch (kind) {
      case BANNER:
        return new BannerPanel(data, isLargeDisplay);
      case OVERLAY:
        return new OverlayPanel(data, isLargeDisplay);
      case DIALOG:
        return new DialogPanel(data, isLargeDisplay);
      case DIALOG_IMAGE_ONLY:
        return new DialogImageOnlyPanel(data, isLargeDisplay);
      case CONTROL_GROUP:
        return new ControlGroupPanel(data, isLargeDisplay);
      case HTML:
        // Only HTML panels receive the message ID.
        return new HtmlMessagePanel(data, isLargeDisplay, messageId);
    }

    final String message =
        "message: kind value should be in banner, overlay, dialog, dialog_image_only";
    throw new IllegalArgumentException(message);
  }

  protected Panel(JSONObject data, boolean isLargeDisplay) throws JSONException {
    mTitle = data.optString("header");
    mBody = data.optString("body");
    mImageUrl = data.optString("image_url");
    mCallToAction1 = data.optString("cta_primary");
    mCallToAction1Url = data.optString("cta_primary_url");
    mCallToAction1Event = data.optString("cta_primary_event");
    // Fallback button id to empty string
    mCallToAction1ButtonId = data.optString("cta_primary_button_id", "");
    mCallToAction2 = data.optString("cta_secondary");
    mCallToAction2Url = data.optString("cta_secondary_url");
    mCallToAction2Event = data.optString("cta_secondary_event");
    // Fallback button id to empty string
    mCallToAction2ButtonId = data.optString("cta_secondary_button_id", "");
    // Fallback close button id to empty string
    mCloseButtonId = data.optString("close_button_id", "");
    mServiceName = data.optString("service_name", "");

    //updated_at is optional
    mUpdatedAt = data.optString("updated_at", "");

    mIsLargeDisplay = isLargeDisplay;
  }

  /**
   * The base class reads no colours, and each of these getters returns 0.
   */
  public int getWindowBackgroundColor() {
    return 0;
  }

  public int getDialogBackgroundColor() {
    return 0;
  }

  public int getTitleTextColor() {
    return 0;
  }

  public int getBodyTextColor() {
    return 0;
  }

  public int getCallToAction1TextColor() {
    return 0;
  }

  public int getCallToAction2TextColor() {
    return 0;
  }

  public int getCallToAction1BackgroundColor() {
    return 0;
  }

  public int getCallToAction2BackgroundColor() {
    return 0;
  }

  /**
   * Returns the colour parsed from the string under key, or defValue when the key is missing or
   * the text cannot be parsed.
   */
  static int parsedCustomizationColor(JSONObject jsonObject, String key, int defValue) {
    // successStatus becomes 1 only after parseColor returns, so a failure at either step falls
    // back to defValue.
    int successStatus = -1;
    int parsedColor = successStatus;

    try {
      String colorText = jsonObject.getString(key);
      if (colorText == null) {
        throw new JSONException("The color specifying string is null.");
      }

      parsedColor = Utils.parseColor(colorText);
      successStatus = 1;
    } catch (JSONException e) {
      Assert.assertFailed("Use default color for " +
              "because color format of '" + key + "' key was something wrong." + e.getMessage());
    } catch (NumberFormatException e) {
      Log.v("Use default color for " +
              "because color format of '" + key + "' key was something wrong. " + e.getMessage());
    }
    return successStatus == 1 ? parsedColor : defValue;
  }
}
