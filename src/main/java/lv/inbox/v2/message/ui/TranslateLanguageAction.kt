/*
 * Passes the chosen target language straight to the supplied translate callback.
 */
package lv.inbox.v2.message.ui

class TranslateLanguageAction(
    private val onTranslateClick: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(targetLang: String) {
        onTranslateClick(targetLang)
    }
}
