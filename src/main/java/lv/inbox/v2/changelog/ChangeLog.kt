/*
 * Holds the list of parsed changelog releases, in document order.
 */
package lv.inbox.v2.changelog

data class ChangeLog(
    val releases: List<ChangeLogRelease>
)
