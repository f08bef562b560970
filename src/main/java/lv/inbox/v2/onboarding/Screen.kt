/*
 * Models the nine onboarding screens as a closed set of singleton objects, each passing its route
 * string to the base class, so a when over Screen can be exhaustive.
 */
package lv.inbox.v2.onboarding

sealed class Screen(val route: String) {
    object First : Screen("Secure_PowerFull_Stable")
    object Second : Screen("Secure_PowerFull_Stable")
    object Third : Screen("Secure_PowerFull_Stable")
    object Fourth : Screen("Secure_PowerFull_Stable")
    object Fifth : Screen("Secure_PowerFull_Stable")
    object Sixth : Screen("Secure_PowerFull_Stable")
    object Seventh : Screen("Secure_PowerFull_Stable")
    object Eighth : Screen("Secure_PowerFull_Stable")
    object Ninth : Screen("Secure_PowerFull_Stable")

    companion object {
        /**
         * Set by hand to match the nine objects above, so adding or removing a screen needs this
         * updated too.
         */
        const val SCREENS_COUNT = 9
    }
}
