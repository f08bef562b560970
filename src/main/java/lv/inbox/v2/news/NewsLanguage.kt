/*
 * Lists the selectable news languages, giving each a flag drawable, a native display name and a
 * short symbol that other code compares against a language string.
 */
package lv.inbox.v2.news

import androidx.annotation.DrawableRes
import lv.inbox.mailapp.R

enum class NewsLanguage(
    @DrawableRes val languageIcon: Int,
    val languageName: String,
    val languageSymbol: String,
) {
    ENGLISH(R.drawable.united_kingdom__gb_, "English", "en"),
    LATVIAN(R.drawable.latvia_lv, "Latviešu", "lv"),
    RUSSIAN(R.drawable.russia_ru, "Русский", "ru"),
    ESTONIAN(R.drawable.estonia_ee, "Eesti", "ee"),
    LITHUANIAN(R.drawable.lithuania_lt, "Lietuvių", "lt"),
    SPAIN(R.drawable.spain_es, "Español", "es"),
    FRANCE(R.drawable.france_fr, "Français", "fr"),
    GERMAN(R.drawable.germany_de, "Deutsch", "de")
}
