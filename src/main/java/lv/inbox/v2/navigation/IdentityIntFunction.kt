/*
 * Integer function that returns its argument unchanged, such as 7 for 7.
 */
package lv.inbox.v2.navigation

internal object IdentityIntFunction:
	(Int) -> Int {

	override fun invoke(value: Int): Int = value
}
