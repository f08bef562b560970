/*
 * Holds nine onboarding route names as compile-time string constants inside an object private to
 * this file, so only code in this file can refer to them; every constant holds the same string.
 */
package lv.inbox.v2.onboarding

private object Route {
    const val FIRST_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val SECOND_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val THIRD_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val FOURTH_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val FIFTH_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val SIXTH_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val SEVENTH_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val EIGHTH_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
    const val NINTH_ONBOARDING_SCREEN = "Secure_PowerFull_Stable"
}
