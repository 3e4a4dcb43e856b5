package io.repro.android.message.model;

import io.repro.android.Log;
import io.repro.android.message.model.html.MessageApiURL;
import io.repro.android.message.trigger.EventProtocol;
import io.repro.android.message.trigger.TriggerFactory;
import io.repro.android.message.trigger.TriggerProtocol;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of in-app message
 * 
 */
public class InAppMessage implements Serializable {

  /**
   * Kinds of in-app messages.
   *
   * <ul>
   * <li>BANNER: Banner for a single line message</li>
   * <li>OVERLAY: Overlay for a message with heading and message and a call to action</li>
   * <li>DIALOG: Dialog for a message with heading and message, image and two call to action buttons</li>
   * <li>DIALOG_IMAGE_ONLY: Dialog for a message with an image</li>
   * <li>CONTROL_GROUP: Message for list of control group</li>
   * <li>HTML: HTML content</li>
   * </ul>
   * 
   */
  public enum Kind {
    BANNER,
    OVERLAY,
    DIALOG,
    DIALOG_IMAGE_ONLY,
    CONTROL_GROUP,
    HTML;
  }

  /**
   * Instances are Serializable, but the transient fields below come back null after
   * deserialization, so metadata and the triggering event do not survive a round trip.
   */
  private final Panel mPanel;
  private final String mId;
  private final String mGroupId;
  private final String mCampaignContentHash;
  private final Kind mKind;
  private final TriggerProtocol mTrigger;
  private final transient JSONObject mMetadata;

  // Not serialized
  private transient EventProtocol triggeredBy;

  /**
   * Get panel information of the message
   * 
   * @return A panel information of the message
   */
  public Panel getPanel() {
    return mPanel;
  }

  /**
   * get updated_at attribute of panel of the message
   *
   * @return updated_at of panel of the message
   */
  public String getUpdatedAt() {
    if (getPanel() == null) {
      return null;
    }
    return getPanel().getUpdatedAt();
  }

  /**
   * Get updated_at attribute of panel of the message as Date
   *
   * @return updated_at of panel of the message
   */
  public Date getUpdatedAtAsDate() {
    if (getPanel() == null) {
      return null;
    }
    return getPanel().getUpdatedAtAsDate();
  }

  /**
   * Get campaign_content_hash attribute of the message.
   *
   * @return campaign_content_hash of the message
   */
  public String getCampaignContentHash() {
    return mCampaignContentHash;
  }

  /**
   * Get the event that triggered this message.
   * Null if the event that triggered the message is not recorded.
   *
   * @return an event which triggered this message or null if not recorded
   */
  public EventProtocol getEventThatTriggeredThisMessage() {
    return triggeredBy;
  }

  /**
   * Set the event that triggered this message.
   *
   * @param event an event which triggered this message.
   */
  public void setEventThatTriggeredThisMessage(EventProtocol event) {
    this.triggeredBy = event;
  }

  /**
   * Get group ID of the message
   *  
   * @return The group ID of the message
   */
  public String getGroupId() {
    return mGroupId;
  }

  /**
   * Get in-app message ID of the message
   *  
   * @return The in-app message ID of the message
   */
  public String getId() {
    return mId;
  }

  /**
   * Get kind of the message
   *  
   * @return The kind of the message
   */
  public Kind getKind() {
    return mKind;
  }

  /**
   * Get the metadata attribute of in-app message.
   *
   * @return the metadata attribute of in-app message
   */
  public JSONObject getMetadata() {
    return mMetadata;
  }
  
  /**
   * Get the display conditions of the message
   *  
   * @return The conditions concerning the message display timing
   */
  public TriggerProtocol getTrigger() {
    return mTrigger;
  }

  /**
   * Constructor with a JSONObject data.
   *
   * @param data
   * @param isLargeDisplay
   * @throws JSONException
   * @throws IllegalArgumentException
   */
  public InAppMessage(JSONObject data, boolean isLargeDisplay) throws JSONException, IllegalArgumentException {
    // id, variant_group_id, kind and trigger are required. getString and getJSONObject throw
    // JSONException when any of them is missing, so no partly built message is returned.
    mId = data.getString("id");
    mGroupId = data.getString("variant_group_id");
    // The lower-case wire value maps onto the enum name, e.g. "dialog_image_only" becomes
    // DIALOG_IMAGE_ONLY. An unknown kind makes valueOf throw IllegalArgumentException.
    mKind = InAppMessage.Kind.valueOf(data.getString("kind").toUpperCase(Locale.ROOT));

    // mId must already be assigned here, because the trigger is built with the message ID.
    mTrigger = TriggerFactory.createTriggerFrom(
        mId,
        data.getJSONObject("trigger")
    );

    final JSONArray panels = data.optJSONArray("panels");
    final Panel panel;
    // A missing or empty panels array leaves the panel null. isEmpty then reports true, and
    // buildMessageApiURL returns null.
    if (panels == null || panels.length() == 0) {
      panel = null;
    } else {
      // Only the first panel is used
      panel = Panel.newPanel(panels.getJSONObject(0), mKind, isLargeDisplay, mId);
    }
    mPanel = panel;
    //metadata is optional
    mMetadata = data.optJSONObject("metadata");

    // campaign_content_hash is optional
    // optString returns an empty string when the key is absent, so this field is never null and
    // hasSameCampaignContentHash can call equals on it directly.
    mCampaignContentHash = data.optString("campaign_content_hash");
  }

  public boolean isEmpty() {
    return this.getPanel() == null;
  }

  public boolean isHtmlMessage() {
    return Kind.HTML == this.getKind();
  }

  /**
   * Returns true if any panel of this in-app message has an image with at least one url and it could be loaded.
   *
   * @return True if any of panel of this in-app message has an image were loaded properly
   */
  public boolean hasAnyPanelWithImageStatusOK() {
    // With a single panel, "any" and "all" in these image checks both reduce to that one panel. A
    // null panel yields false.
    return this.mPanel != null &&
           this.mPanel.getImageStatus() == Panel.ImageStatus.LOADED_OK;
  }

  /**
   * Returns true if all panel of the in-app message has some image url and its image loading is failed.
   *
   * @return True if all of panel of this in-app message has an image and it failed to load
   */
  public boolean hasAllPanelsWithImageStatusFailed() {
    return this.mPanel != null &&
           this.mPanel.getImageStatus() == Panel.ImageStatus.LOADED_FAILED;
  }

  /**
   * Whether at last one panel of the in-app message has an image.
   *
   * @return True if at last one of panel of the message has an image.
   */
  public boolean hasImage() {
    // Unlike the two status checks, this looks only at the URL and not at whether loading was
    // attempted.
    return this.mPanel != null &&
           this.mPanel.getImageUrl() != null &&
           this.mPanel.getImageUrl().length() > 0;
  }

  /**
   * Returns true if the {@code message} parameter contains the same campaign_content_hash as this instance has.
   * <p></p>
   * Note that this method ONLY compares campaign_content_hash attribute.
   * It means that you may get different text or image for the same event
   * if you use this method to detect duplication of attributes in a message payload.
   *
   * @param message
   * @return True if the {@code message} parameter has the same campaign_content_hash with this instance
   */
  public boolean hasSameCampaignContentHash(InAppMessage message) {
    // A null argument counts as different rather than throwing.
    if (message == null) {
      return false;
    }
    return this.getCampaignContentHash().equals(message.getCampaignContentHash());
  }

  public String buildMessageApiURL() {
    if (this.isEmpty()) {
      Log.v("InAppMessage: this in app message has no panels.");
      return null;
    }
    // Both conditions are needed: the kind must be HTML and the panel must implement MessageApiURL
    // before the cast below.
    if (!this.isHtmlMessage() || !(this.getPanel() instanceof MessageApiURL)) {
      Log.v("InAppMessage: this in app message is not HTML Message.");
      return null;
    }
    return ((MessageApiURL) this.getPanel()).buildMessageApiURL();
  }
}
