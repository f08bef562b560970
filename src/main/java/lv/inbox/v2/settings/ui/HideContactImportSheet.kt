/*
 * Suspends until the contact import sheet state has finished hiding, so callers must invoke it
 * from a coroutine.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.material3.SheetState

import kotlinx.coroutines.CoroutineScope

internal class HideContactImportSheet(
    private val contactImportSheetState: SheetState
)  : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        contactImportSheetState.hide()
    }

}
