package io.repro.android.message.model.html;

import android.net.Uri;

import io.repro.android.message.model.Panel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel of an HTML message. Its content is served by the message API: the panel's required
 * "message_api_url" with the message ID appended as the last path segment.
 */
public class HtmlMessagePanel extends Panel implements MessageApiURL {

  private final String mMessageApiUrl;
  private final String mMessageId;

  public HtmlMessagePanel(JSONObject data, boolean isLargeDisplay, String messageId) throws JSONException {
    super(data, isLargeDisplay);
    mMessageApiUrl = data.getString("message_api_url");
    mMessageId = messageId;
  }

  @Override
  public String buildMessageApiURL() {
    return Uri.parse(mMessageApiUrl).buildUpon().appendPath(mMessageId).build().toString();
  }
}
