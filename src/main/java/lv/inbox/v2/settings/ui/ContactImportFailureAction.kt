/*
 * Closes the contact import sheet by clearing its visibility flag, whatever failure cause is
 * passed.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

internal class ContactImportFailureAction(
    private val showContactImport: MutableState<Boolean>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {

        showContactImport.value = false
    }

}
