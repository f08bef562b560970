/*
 * Stateless singleton that maps any item, including null, to a null content type.
 */
package lv.inbox.v2.navigationdrawer

import kotlin.jvm.internal.Lambda

internal object NullContentType9 : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(item: Any?): Any? =
        null
}
