/*
 * Declares an empty public class with no fields or methods.
 */
package lv.inbox.http.client.http;

public class Defaults {
}
