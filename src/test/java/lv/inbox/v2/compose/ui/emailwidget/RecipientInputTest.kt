/*
 * Calls InputChangeHandler and FocusInputValidator directly, without any UI. They share one text
 * state, and a list records each chip callback together with its EmailType. Each test checks the
 * callback's arguments, what is left in the field, and, for an invalid address, the latest toast
 * as Robolectric records it.
 */
package lv.inbox.v2.compose.ui.emailwidget

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lv.inbox.mailapp.R
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// Typing recipients: a separator after a valid address makes a chip, an invalid one stays in the
// field with a warning; Done and leaving the field add what was typed.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecipientInputTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Both the change handler and the focus validator append here, so one list shows every chip
     * callback in the order it was made.
     */
    private val chips = mutableListOf<Pair<ContactChipData, EmailType>>()
    private val input = mutableStateOf("")
    /**
     * An Unconfined scope runs each started coroutine at once on the calling thread, up to its
     * first suspension, so its effects are visible as soon as onChange returns.
     */
    private val onChange = InputChangeHandler(
        { chip, type -> chips.add(chip to type) }, EmailType.CC, context,
        CoroutineScope(Dispatchers.Unconfined), mutableStateOf(false), input, {}
    )

    @Test
    fun aSeparatorAfterAValidAddressMakesAChip() {
        // The trailing comma is the separator. The address before it becomes a CC chip, and the
        // field is emptied.
        onChange("janis@mail.example,")
        assertEquals("janis@mail.example", chips.single().first.contact.email)
        assertEquals(EmailType.CC, chips.single().second)
        assertEquals("", input.value)
    }

    @Test
    fun anInvalidAddressStaysInTheFieldWithAWarning() {
        onChange("janis@;")
        // The toast goes through the main looper, so it appears in ShadowToast only after the
        // looper has been idled.
        ShadowLooper.idleMainLooper()
        assertEquals(0, chips.size)
        assertEquals("janis@", input.value)
        assertEquals(context.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingTheFieldAddsAValidAddress() {
        val leave = FocusInputValidator({ chip, type -> chips.add(chip to type) }, EmailType.TO, input, mutableStateOf(true))
        // Every flag set to false stands for a field that has lost focus.
        val left = object : androidx.compose.ui.focus.FocusState {
            override val isFocused = false
            override val hasFocus = false
            override val isCaptured = false
        }
        input.value = "anna@mail.example"
        // The validator is invoked like a function with the new focus state.
        leave(left)
        assertEquals("anna@mail.example", chips.single().first.contact.email)
        assertEquals("", input.value)
        // A pasted address with a space before it is added too.
        input.value = " berzs@mail.example"
        leave(left)
        // last() is used because the chip from the first address is still in the list.
        assertEquals("berzs@mail.example", chips.last().first.contact.email)
    }
}
