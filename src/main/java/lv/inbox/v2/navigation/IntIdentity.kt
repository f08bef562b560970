/*
 * Stateless singleton function that returns any integer argument unchanged.
 */
package lv.inbox.v2.navigation

internal object IntIdentity : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
