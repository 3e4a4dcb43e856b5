package io.repro.android.message.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel of a control group message, which shows nothing; only the base fields are read.
 */
public class ControlGroupPanel extends Panel {

  public ControlGroupPanel(JSONObject data, boolean isLargeDisplay) throws JSONException {
    super(data, isLargeDisplay);
  }
}
