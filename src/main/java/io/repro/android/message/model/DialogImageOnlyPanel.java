package io.repro.android.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel of a dialog that shows only an image. It reads the colour of the window behind the
 * dialog; 0 when it can't be read.
 */
public class DialogImageOnlyPanel extends Panel {

  private final int mWindowBackgroundColor;

  public DialogImageOnlyPanel(JSONObject data, boolean isLargeDisplay) throws JSONException {
    super(data, isLargeDisplay);
    mWindowBackgroundColor = parsedCustomizationColor(data, KEY_FOR_WINDOW_BACKGROUND_COLOR, 0);
  }

  @Override
  public int getWindowBackgroundColor() {
    return mWindowBackgroundColor;
  }
}
