package lv.inbox.android.avatar

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build

import com.amulyakhare.textdrawable.TextDrawable

import java.util.Locale
import kotlin.math.abs

/**
 * Builds round letter tiles. The tile color comes from the key's hash, so the same key always gets
 * the same color.
 */
class LetterTileProvider {
    // Background color for grayscale tiles
    private val grayscaleColor = Color.parseColor("#9E9E9E")

    // We use white text on grayish background
    private val grayscaleTextColor: Int = Color.WHITE

    /**
     * A numeric weight of 600 can only be passed to Typeface.create from API 28 (P), so older
     * devices fall back to a medium font family.
     */
    private val semiBoldTypeface: Typeface =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(Typeface.DEFAULT, 600, false)
        } else {
            // sans-serif-medium is a good alternative for API < 28
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

    /**
     * Get first letter(s) from a name.
     * If name is like first name, middle name-surname, the returned value is the first letter from the first and the middle name
     * Otherwise the first two letters of the name are returned.
     */
    fun letters(displayName: String): String =
        displayName
            .split(' ')
            .map { word -> word.filter { it.isLetterOrDigit() } }
            .filter { it.isNotEmpty() }
            .let { names ->
                if (names.isEmpty()) {
                    // Fallback if display name contains no letters or digits (e.g. emojis only)
                    displayName.filter { it.isLetterOrDigit() }.take(2).uppercase(Locale.getDefault())
                } else {
                    // "Anna Maria-Berzina" splits on spaces only and loses the hyphen: ["Anna",
                    // "MariaBerzina"] gives "AM". A single word "anna" gives "A", which is widened
                    // to "AN". A one-letter name "J" still yields only "J".
                    names
                        .map { it[0] }
                        .take(2) // Take at most the first two initials
                        .joinToString("")
                        .uppercase(Locale.getDefault())
                        .let { s ->
                            if (s.length == 1) {
                                // Need at least 2 letters
                                names[0].take(2).uppercase(Locale.getDefault()) // uppercase after getting 2 chars
                            } else {
                                s
                            }
                        }
                }
            }

    /**
     * Generates an extra Java overload without isGrayscale, which then defaults to false.
     */
    @JvmOverloads
    fun getLetterTile(
        displayName: String,
        key: String,
        isGrayscale: Boolean = false,
    ): Drawable {
        // This is empty when the name has no letter or digit. Only a blank name is replaced by the
        // key below.
        val lettersVal: String = letters(displayName)
        val colorIndex: Int = pickColorIndex(key)
        // COLORS and TEXT_COLORS share one index, so both arrays must keep the same length and the
        // same order.
        val color: Int = if (isGrayscale) grayscaleColor else COLORS[colorIndex]
        val textColor: Int = if (isGrayscale) grayscaleTextColor else TEXT_COLORS[colorIndex]

        // For a blank name, the first two chars of the key are shown. Locale.ROOT keeps the
        // uppercasing independent of the device locale; in Turkish, "i" would otherwise become a
        // dotted capital.
        return TextDrawable.builder().beginConfig().apply {
            textColor(textColor)
            useFont(semiBoldTypeface)
        }.endConfig().buildRound(if (displayName.trim().isEmpty()) { key.take(2).uppercase(Locale.ROOT) } else {
            lettersVal
        }, color)
    }

    // Remainder is taken before abs so that Int.MIN_VALUE hash codes stay in range
    fun pickColorIndex(key: String): Int = abs(key.hashCode() % NUM_OF_TILE_COLORS)

    companion object {
        private val COLORS_OLD =
            intArrayOf(
                Color.parseColor("#66CC66"),
                Color.parseColor("#66CCFF"),
                Color.parseColor("#FFCC00"),
                Color.parseColor("#FF6666"),
                Color.parseColor("#999999"),
                Color.parseColor("#CC66FF"),
                Color.parseColor("#40BFB6"),
                Color.parseColor("#D9E021"),
                Color.parseColor("#FBB03B"),
                Color.parseColor("#FF7BAC"),
                Color.parseColor("#9798C9"),
                Color.parseColor("#B396C8"),
                Color.parseColor("#FCE600"),
                Color.parseColor("#67ADA9"),
                Color.parseColor("#39BCED"),
            )

        // Muted, desaturated colors for tile backgrounds
        private val COLORS =
            intArrayOf(
                Color.parseColor("#FED7AA"), // bg: #FED7AA, text: #CC7E00
                Color.parseColor("#C7D2FE"), // bg: #C7D2FE, text: #6B84EA
                Color.parseColor("#BFDBFE"), // bg: #BFDBFE, text: #5D92D5
                Color.parseColor("#A8C8B8"), // bg: #A8C8B8, text: #5C8E75
                Color.parseColor("#C4B5A5"), // bg: #C4B5A5, text: #94734F
                Color.parseColor("#E4A7BC"), // bg: #E4A7BC, text: #C36384
                Color.parseColor("#E5CCFF"), // bg: #E5CCFF, text: #AB83D6
                Color.parseColor("#DCCB8C"), // bg: #DCCB8C, text: #A58E37
                Color.parseColor("#7FB6D6"), // bg: #7FB6D6, text: #3E7B9F
            )

        // Colors are matched by index to muted tile colors
        private val TEXT_COLORS =
            intArrayOf(
                Color.parseColor("#CC7E00"),
                Color.parseColor("#6B84EA"),
                Color.parseColor("#5D92D5"),
                Color.parseColor("#5C8E75"),
                Color.parseColor("#94734F"),
                Color.parseColor("#C36384"),
                Color.parseColor("#AB83D6"),
                Color.parseColor("#A58E37"),
                Color.parseColor("#3E7B9F"),
            )

        // The index range follows COLORS. For example, a hash of -17 gives -17 % 9 = -8, and abs
        // gives 8, which is within 0..8. TEXT_COLORS must have at least this many entries, or the
        // lookup throws.
        private val NUM_OF_TILE_COLORS: Int = COLORS.size
    }
}
