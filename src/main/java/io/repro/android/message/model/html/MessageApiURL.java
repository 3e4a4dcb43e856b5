package io.repro.android.message.model.html;

/**
 * A panel whose content is served by the message API.
 */
public interface MessageApiURL {

  /**
   * @return the URL the message's content is loaded from
   */
  String buildMessageApiURL();
}
