/*
 * Shared, stateless callback for places that need a Boolean handler but ignore the value.
 */
package lv.inbox.v2.webdav.ui

/** No-op `(Boolean) -> Unit`. */
internal object NoOpBooleanAction : (Boolean) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") ignored: Boolean) {}
}
