package io.repro.android.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel of an overlay with heading, message and one call to action. It reads the colours of these
 * parts and of the window it covers; 0 when one can't be read.
 */
public class OverlayPanel extends Panel {

  private final int mWindowBackgroundColor;
  private final int mTitleTextColor;
  private final int mBodyTextColor;
  private final int mCallToAction1TextColor;
  private final int mCallToAction1BackgroundColor;

  public OverlayPanel(JSONObject data, boolean isLargeDisplay) throws JSONException {
    super(data, isLargeDisplay);
    mWindowBackgroundColor = parsedCustomizationColor(data, KEY_FOR_WINDOW_BACKGROUND_COLOR, 0);
    mTitleTextColor = parsedCustomizationColor(data, KEY_FOR_TITLE_TEXT_COLOR, 0);
    mBodyTextColor = parsedCustomizationColor(data, KEY_FOR_BODY_TEXT_COLOR, 0);
    mCallToAction1TextColor = parsedCustomizationColor(data, KEY_FOR_CALL_TO_ACTION_1_TEXT_COLOR, 0);
    mCallToAction1BackgroundColor = parsedCustomizationColor(data, KEY_FOR_CALL_TO_ACTION_1_BACKGROUND_COLOR, 0);
  }

  @Override
  public int getWindowBackgroundColor() {
    return mWindowBackgroundColor;
  }

  @Override
  public int getTitleTextColor() {
    return mTitleTextColor;
  }

  @Override
  public int getBodyTextColor() {
    return mBodyTextColor;
  }

  @Override
  public int getCallToAction1TextColor() {
    return mCallToAction1TextColor;
  }

  @Override
  public int getCallToAction1BackgroundColor() {
    return mCallToAction1BackgroundColor;
  }
}
