package io.repro.android.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel of a banner with a single line message. It reads the colours of the message and of the
 * banner's window; 0 when one can't be read.
 */
public class BannerPanel extends Panel {

  private final int mWindowBackgroundColor;
  private final int mBodyTextColor;

  public BannerPanel(JSONObject data, boolean isLargeDisplay) throws JSONException {
    super(data, isLargeDisplay);
    mWindowBackgroundColor = parsedCustomizationColor(data, KEY_FOR_WINDOW_BACKGROUND_COLOR, 0);
    mBodyTextColor = parsedCustomizationColor(data, KEY_FOR_BODY_TEXT_COLOR, 0);
  }

  @Override
  public int getWindowBackgroundColor() {
    return mWindowBackgroundColor;
  }

  @Override
  public int getBodyTextColor() {
    return mBodyTextColor;
  }
}
