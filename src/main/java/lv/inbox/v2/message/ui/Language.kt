/*
 * Pairs a language code with its display name as a value type.
 */
package lv.inbox.v2.message.ui

data class Language(val code: String, val name: String)
