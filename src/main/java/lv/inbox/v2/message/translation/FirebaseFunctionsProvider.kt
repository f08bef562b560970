/*
 * Supplies the Firebase Functions client bound to the europe-north1 region on each call.
 */
package lv.inbox.v2.message.translation

import com.google.firebase.functions.FirebaseFunctions

private object FirebaseFunctionsProvider : () -> FirebaseFunctions {
    override fun invoke(): FirebaseFunctions = FirebaseFunctions.getInstance("europe-north1")
}
