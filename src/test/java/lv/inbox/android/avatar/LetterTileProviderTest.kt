/*
 * Robolectric tests of the letter-tile avatar. The drawn tile's fill must be the entry of the
 * letter_tile_colors array at the index the provider picks for the key. The initials rule must
 * hold for multi-word, single-word, one-letter and blank names. Native graphics mode makes drawing
 * into the bitmap produce real pixels.
 */
package lv.inbox.android.avatar

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import lv.inbox.mailapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class LetterTileProviderTest {
    private val provider = LetterTileProvider()

    @Test
    fun tileIsFilledWithTheKeysColourFromTheResourceTable() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val colors = context.resources.getIntArray(R.array.letter_tile_colors)
        val key = "anna@mail.example"
        val tile = provider.getLetterTile("Anna Berzina", key)
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        tile.setBounds(0, 0, 64, 64)
        tile.draw(Canvas(bitmap))
        // Pixel (6, 32) lies inside the tile near its left edge and must carry the key's colour,
        // while the corner (0, 0) must stay transparent (0), so the fill does not reach the
        // corners.
        assertEquals(colors[provider.pickColorIndex(key)], bitmap.getPixel(6, 32))
        assertEquals(0, bitmap.getPixel(0, 0))
    }

    @Test
    fun lettersTakeTwoInitialsOrTheFirstTwoLetters() {
        // Expected results: two words give their first letters, one word gives its first two
        // letters uppercased, one letter stays single, and a blank name gives an empty string.
        assertEquals("AM", provider.letters("Anna Maria-Berzina"))
        assertEquals("AN", provider.letters("anna"))
        assertEquals("J", provider.letters("J"))
        assertEquals("", provider.letters("  "))
    }
}
