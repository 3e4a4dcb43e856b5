package io.repro.android.message.trigger;

import java.io.Serializable;

/**
 * The display condition of an in-app message. It is kept by the Serializable InAppMessage, so it
 * is Serializable too.
 */
public interface TriggerProtocol extends Serializable {
}
