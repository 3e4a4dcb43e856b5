/*
 * Read-only accessors for one tracked event, which give both its JSON form and its separate parts.
 */
package io.repro.android.message.trigger;

import java.util.Map;

import org.json.JSONObject;

/**
 * A tracked event, as in-app messages see it.
 */
public interface EventProtocol {

  enum EventType {
    EventTypeInternalAppCameToForeground
  }

  JSONObject toJson();

  EventType getEventType();

  Map<String, Object> getExtras();

  JSONObject getMetadata();

  String getName();

  Map<String, Object> getProperties();

  /**
   * The timestamp is returned as text, not as a number or Date.
   */
  String getTimeStamp();

  int getTrackedCount();
}
