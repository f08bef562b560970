/*
 * Declares an empty internal class with no state or behavior at all.
 */
package lv.inbox.v2.push

internal class NotificationHelperExternalSyntheticApiModelOutline1 {}
