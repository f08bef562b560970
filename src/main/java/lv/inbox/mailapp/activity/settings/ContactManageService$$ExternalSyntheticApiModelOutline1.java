/*
 * Empty final class with no fields or methods of its own.
 */
package lv.inbox.mailapp.activity.settings;

public final class ContactManageService$$ExternalSyntheticApiModelOutline1 {
}
