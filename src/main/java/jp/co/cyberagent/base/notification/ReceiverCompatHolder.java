/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.cyberagent.base.notification;

public final class ReceiverCompatHolder {
}
