package lv.inbox.v2.welcome.data

/**
 * Toggles membership: adds the item when absent, removes it when present.
 */
fun <T> MutableSet<T>.addOrRemove(item: T) {
    if (!add(item)) remove(item)
}
