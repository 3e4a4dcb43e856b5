package io.repro.android.message.trigger;

import org.json.JSONObject;

/**
 * Builds the display condition of an in-app message from its "trigger" JSON object.
 */
public final class TriggerFactory {

  private TriggerFactory() {
  }

  public static TriggerProtocol createTriggerFrom(String messageId, JSONObject data) {
    return new Trigger(messageId, data.toString());
  }

  /**
   * Keeps the message ID and the trigger object as text, since JSONObject is not Serializable.
   */
  private static final class Trigger implements TriggerProtocol {
    private final String mMessageId;
    private final String mData;

    Trigger(String messageId, String data) {
      mMessageId = messageId;
      mData = data;
    }
  }
}
