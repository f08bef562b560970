package lv.inbox.v2.messagelist.ui.screens.bottombar

// Lazy list key for a flag entry
object MarkAsFlagsKey : (MarkAsFlags) -> Any {
    /**
     * Lazy list keys must be unique, so no two shown flags may share a hashCode.
     */
    override fun invoke(flags: MarkAsFlags, ): Any = flags.hashCode()
}
