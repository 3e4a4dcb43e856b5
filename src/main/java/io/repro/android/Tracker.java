package io.repro.android;

import io.repro.android.message.trigger.Event;

import java.util.Map;

/**
 * Tracks the library's own events: each is built with {@link Event.EventBuilder}, stamped with the
 * current time, and recorded in the log as its JSON.
 */
public final class Tracker {

    private Tracker() {
    }

    /**
     * Tracks the end user's participation in one remote config campaign.
     *
     * @param properties campaign_id, variant_id and, when present, control_group
     */
    public static void trackGetRemoteConfig(Map<String, Object> properties) {
        Event event = new Event.EventBuilder()
                .setName("___repro___get_remote_config")
                .setProperties(properties)
                .build();
        Log.d("Tracked event: " + event.toJson());
    }
}
