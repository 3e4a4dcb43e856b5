/*
 * Reads eight colour customizations once, in the constructor, from the same JSON object the base
 * Panel reads. It keeps them in final fields, and the overridden getters return those fields
 * unchanged. Each read calls the inherited parsedCustomizationColor with 0 as its last argument,
 * so a colour that can't be read comes out as 0, not as a Java default filled in elsewhere.
 */
package io.repro.android.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel of a dialog with heading, message, image and two call to action buttons. It reads the
 * colours of each of these parts, the dialog and the window behind it; 0 when one can't be read.
 */
public class DialogPanel extends Panel {

  /**
   * The window colour fills the area behind the dialog, and the dialog colour fills the dialog's
   * own box; they come from different keys.
   */
  private final int mWindowBackgroundColor;
  private final int mDialogBackgroundColor;
  private final int mTitleTextColor;
  private final int mBodyTextColor;
  /**
   * Each of the two buttons has its own text and background keys, so the buttons can be styled
   * differently.
   */
  private final int mCallToAction1TextColor;
  private final int mCallToAction2TextColor;
  private final int mCallToAction1BackgroundColor;
  private final int mCallToAction2BackgroundColor;

  public DialogPanel(JSONObject data, boolean isLargeDisplay) throws JSONException {
    // super runs first, so a JSONException from the base fields ends construction before any
    // colour is read.
    super(data, isLargeDisplay);
    mWindowBackgroundColor = parsedCustomizationColor(data, KEY_FOR_WINDOW_BACKGROUND_COLOR, 0);
    mDialogBackgroundColor = parsedCustomizationColor(data, KEY_FOR_DIALOG_BACKGROUND_COLOR, 0);
    mTitleTextColor = parsedCustomizationColor(data, KEY_FOR_TITLE_TEXT_COLOR, 0);
    mBodyTextColor = parsedCustomizationColor(data, KEY_FOR_BODY_TEXT_COLOR, 0);
    mCallToAction1TextColor = parsedCustomizationColor(data, KEY_FOR_CALL_TO_ACTION_1_TEXT_COLOR, 0);
    mCallToAction2TextColor = parsedCustomizationColor(data, KEY_FOR_CALL_TO_ACTION_2_TEXT_COLOR, 0);
    mCallToAction1BackgroundColor = parsedCustomizationColor(data, KEY_FOR_CALL_TO_ACTION_1_BACKGROUND_COLOR, 0);
    mCallToAction2BackgroundColor = parsedCustomizationColor(data, KEY_FOR_CALL_TO_ACTION_2_BACKGROUND_COLOR, 0);
  }

  /**
   * The getters only return the stored ints; they never read the JSON again, so later edits to it
   * are not seen.
   */
  @Override
  public int getWindowBackgroundColor() {
    return mWindowBackgroundColor;
  }

  @Override
  public int getDialogBackgroundColor() {
    return mDialogBackgroundColor;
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
  public int getCallToAction2TextColor() {
    return mCallToAction2TextColor;
  }

  @Override
  public int getCallToAction1BackgroundColor() {
    return mCallToAction1BackgroundColor;
  }

  @Override
  public int getCallToAction2BackgroundColor() {
    return mCallToAction2BackgroundColor;
  }
}
