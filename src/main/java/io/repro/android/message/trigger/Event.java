/*
 * Builds and exposes tracked events: EventBuilder fills a private Event instance through chained
 * setters, and build() supplies a current-time ISO 8601 timestamp and an empty property map when
 * they were not set. toJson turns the event into a JSON object keyed by name and tracked_at,
 * adding properties, extras and metadata only when they are present. A static factory builds the
 * internal foreground event this way.
 */
package io.repro.android.message.trigger;

import androidx.annotation.NonNull;

import io.repro.android.Log;
import io.repro.android.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements EventProtocol {

  private EventType type;
  private String name;
  private String timeStamp;
  private Map<String, Object> properties;
  private Map<String, Object> extras;
  private int trackedCount;

  private JSONObject metadata;

  /**
   * Type and tracked count are not written; only name, timestamp and the optional maps go into the
   * JSON.
   */
  @Override
  public JSONObject toJson() {
    final Map<String, Object> internalMap = new HashMap<>();
    internalMap.put("name", this.name);
    internalMap.put("tracked_at", this.timeStamp);

    if (this.properties != null) {
      // If any property fails to convert, the helper returns null and the properties key is left
      // out instead of failing the whole event.
      final JSONObject obj = Event.propertiesMapToJSON(this.properties);
      if (obj != null) {
        internalMap.put("properties", obj);
      }
    }

    // An empty extras map is treated like a missing one, so {} is never written under extras.
    if (this.extras != null && this.extras.size() > 0) {
      internalMap.put("extras", this.extras);
    }

    if (this.metadata != null) {
      internalMap.put("metadata", this.metadata);
    }

    return new JSONObject(internalMap);
  }

  @NonNull
  @Override
  public String toString() {
    return String.format(Locale.US,"Type: '%s', Name: '%s', Timestamp: '%s', Properties: %s",
            this.type.name(), this.name, this.timeStamp, this.properties.toString());
  }

  private Event() {

  }

  /**
   * Null values become JSONObject.NULL so the key stays in the output, e.g. {a=null, b=1} gives
   * {"a":null,"b":1}; a single failed put discards the whole result.
   */
  private static JSONObject propertiesMapToJSON(Map<String, Object> properties) {
    final JSONObject result = new JSONObject();
    for (Map.Entry<String, Object> e : properties.entrySet()) {
      Object v  = e.getValue();
      try {
        result.put(e.getKey(), v == null ? JSONObject.NULL : v);
      } catch (JSONException ex) {
        Log.e("Event: Failed to convert Map to JSON object.");
        return null;
      }
    }

    return result;
  }

  /**
   * No properties are set here, so build() gives this event an empty property map.
   */
  public static EventProtocol createInternalAppCameToForegroundEvent() {
    return new EventBuilder()
            .setName("___repro___app_launch_and_web_session_start")
            .setType(EventProtocol.EventType.EventTypeInternalAppCameToForeground)
            .setTimestamp(new Date())
            .build();
  }

  @Override
  public EventType getEventType() {
    return this.type;
  }

  @Override
  public Map<String, Object> getExtras() {
    return this.extras;
  }

  @Override
  public JSONObject getMetadata() {
    return this.metadata;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public Map<String, Object> getProperties() {
    return this.properties;
  }

  @Override
  public String getTimeStamp() {
    return this.timeStamp;
  }

  @Override
  public int getTrackedCount() {
    return this.trackedCount;
  }

  public static class EventBuilder {
    private Event mEvent;

    public EventBuilder() {
      mEvent = new Event();
    }

    /**
     * Returns the builder's single Event instance, so setters called after build() still change
     * the event that was returned.
     */
    public Event build() {
      // The default timestamp is taken at build time, not when the builder was created.
      if (mEvent.timeStamp == null) {
        mEvent.timeStamp = Utils.formatDateInISO8601(new Date());
      }
      // Default to an empty property map
      if (mEvent.properties == null) {
        mEvent.properties = new HashMap<>();
      }

      return mEvent;
    }

    public EventBuilder setExtras(Map<String, Object> extras) {
      mEvent.extras = extras;

      return this;
    }

    public EventBuilder setMetadata(JSONObject metadata) {
      mEvent.metadata = metadata;

      return this;
    }

    public EventBuilder setName(String name) {
      mEvent.name = name;
      return this;
    }

    public EventBuilder setProperties(Map<String, Object> properties) {
      mEvent.properties = properties;
      return this;
    }

    public EventBuilder setTimestamp(Date date) {
      mEvent.timeStamp = Utils.formatDateInISO8601(date);
      return this;
    }

    public EventBuilder setTrackedCount(int trackedCount) {
      mEvent.trackedCount = trackedCount;
      return this;
    }

    public EventBuilder setType(EventType type) {
      mEvent.type = type;
      return this;
    }
  }
}
