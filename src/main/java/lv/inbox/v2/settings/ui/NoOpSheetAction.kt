package lv.inbox.v2.settings.ui

/**
 * One shared instance serves every caller that needs a no-op action.
 */
internal object NoOpSheetAction : () -> Unit {
    override fun invoke() {
        // Default close action for hideFolderSheet; does nothing.
    }
}
