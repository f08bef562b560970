/*
 * Adapts a Kotlin function to java.util.function.Consumer by passing each accepted item to it.
 */
package lv.inbox.v2.sync.contacts

import java.util.function.Consumer

class ContactSyncerConsumer<T>(
    private val handler: (T) -> Unit
): Consumer<T> {
    override fun accept(item: T) = handler(item)
}
