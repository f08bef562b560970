/*
 * Draws one recipient row (such as one address type) inside a FlowRow: a chip for each address,
 * then a single-line text field for typing a new address, and under it a dropdown of suggestions.
 * The class holds the shared Compose state and callbacks, so the chips, the field and the menu all
 * read and write the same emailChips, currentInput, isFocus and expanded. isFocus chooses between
 * a collapsed and a full chip layout, and it is handed to the focus-change handler along with
 * currentInput. The field is the menuAnchor of dropdownScope, so the ExposedDropdownMenu further
 * down is placed against it.
 */
package lv.inbox.v2.compose.ui.emailwidget

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
internal class RecipientFlowRowContent(
    private val emailChips: SnapshotStateList<ContactChipData>,
    private val isFocus: MutableState<Boolean>,
    private val onClickRemoveChip: (ContactChipData, EmailType) -> Unit,
    private val type: EmailType,
    private val onSuggestionListClick: (String) -> Unit,
    private val focusedChipIndex: MutableState<Int>,
    private val currentInput: MutableState<String>,
    private val dropdownScope: ExposedDropdownMenuBoxScope,
    private val typeTag: String,
    private val focusRequester: FocusRequester,
    private val onRemoveChip: (EmailType) -> Unit,
    private val onBackClick: () -> Unit,
    private val onClickAddEmail: (
        ContactChipData,
        EmailType
    ) -> Unit,
    private val suggestionsList: List<ContactChipData>,
    private val allowFocus: MutableState<Boolean>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val expanded: MutableState<Boolean>,
    private val configuration: Configuration,
) {

    /**
     * Runs with FlowRowScope as receiver, so every chip and the Box below become items of the
     * caller's flow row and wrap onto new lines as needed.
     */
    @Composable
    operator fun FlowRowScope.invoke() {

        // While the field is not focused, only the first two chips are shown, followed by a counter chip for the rest
        if (!isFocus.value && emailChips.size > 1) {

            // Index 2 draws a counter in place of the third chip, and indices above 2 draw
            // nothing. With 5 chips you get chips 0 and 1 plus a counter of 3. With exactly 2
            // chips there is no index 2, so both show with no counter.
            emailChips.forEachIndexed { index, chip ->

                when (index) {
                    // The count is every chip after the first two. For example, 4 chips give 2.
                    2 -> EmptyChip(emailChips.size - 2)
                    in 0..1 -> EmailChipWidget(
                        contactChipData = chip,
                        onEdit = RemoveChipOnClick(
                            index = index,
                            contactChip = chip,
                            onClickRemoveChip = onClickRemoveChip,
                            type = type,
                            onSuggestionListClick = onSuggestionListClick,
                            focusedChipIndex = focusedChipIndex,
                            currentInput = currentInput,
                        )
                    )
                    else -> Unit
                }
            }
        } else {

            // Used when the field is focused or there is at most one chip. Every chip is shown,
            // with RemoveLastChipOnClick instead of RemoveChipOnClick.
            emailChips.forEachIndexed { index, chip ->

                EmailChipWidget(
                    contactChipData = chip,
                    onEdit = RemoveLastChipOnClick(
                        index = index,
                        contactChip = chip,
                        onClickRemoveChip = onClickRemoveChip,
                        type = type,
                        onSuggestionListClick = onSuggestionListClick,
                        focusedChipIndex = focusedChipIndex,
                        currentInput = currentInput,
                    )
                )
            }
        }

        // Holds the input field and the suggestions menu together, aligned to the top start, so
        // the menu anchors to the field.
        Box(contentAlignment = Alignment.TopStart) {

            // White is used only when the main surface is exactly opaque black. Any other surface
            // color gets a black cursor.
            val cursorColor = if (LocalAppCustomResources.current.mainSurface == Color.Black.toArgb()) Color.White else Color.Black

            // Turning off includeFontPadding drops Android's extra font padding, so the 21sp
            // lineHeight sets the line's height.
            val textStyle =
                TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 21.sp,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                )

            // menuAnchor is taken from dropdownScope, so this field is the anchor of the
            // ExposedDropdownMenu below. width(IntrinsicSize.Min) keeps the field as narrow as its
            // content, so it can share a flow-row line with the chips. onPreviewKeyEvent sees keys
            // before the text field handles them, which lets backspace act even when the input is
            // empty.
            val chipTextFieldModifier =
                with(dropdownScope) { Modifier.testTag("compose_recipient_${typeTag}_input").menuAnchor() }
                    .focusProperties(
                        remember {
                            // The remember has no keys, so one instance lives for this composition
                            // slot. It holds the allowFocus state object itself, so it can see
                            // later changes to that value.
                            FocusPropertiesUpdate(allowFocus = allowFocus)
                        },
                    )
                    .focusRequester(focusRequester)
                    .onPreviewKeyEvent(
                        remember(onRemoveChip, type, onBackClick) {
                            // This is rebuilt only when one of the three callbacks or the type
                            // changes. currentInput is a state object, so it needs no key.
                            BackspaceKeyHandler(
                                onRemoveChip = onRemoveChip,
                                type = type,
                                onBackClick = onBackClick,
                                currentInput = currentInput,
                            )
                        },
                    )
                    .width(IntrinsicSize.Min)
                    .onFocusChanged(
                        remember(onClickAddEmail, type) {
                            // Keyed like the backspace handler. It receives isFocus, the state
                            // that switches the chip layout above between collapsed and full.
                            FocusInputValidator(
                                onClickAddEmail = onClickAddEmail,
                                type = type,
                                currentInput = currentInput,
                                isFocus = isFocus,
                            )
                        },
                    )

            // Done is the IME action, so the Done key reaches AddEmailOnDone rather than
            // inserting a new line.
            val keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                )

            // The Done action is remembered with its callbacks and type as keys, so a
            // recomposition does not swap in a new instance.
            val keyboardActions =
                KeyboardActions(
                    onDone =
                        remember(onClickAddEmail, type, onSuggestionListClick) {
                            // Receives the same currentInput the field shows, so it acts on
                            // whatever text was typed.
                            AddEmailOnDone(
                                onClickAddEmail = onClickAddEmail,
                                type = type,
                                onSuggestionListClick = onSuggestionListClick,
                                currentInput = currentInput,
                            )
                        },
                )

            // The field's text is read from currentInput, so other handlers can change it. Unlike
            // the other handlers, InputChangeHandler is not remembered and is built again on each
            // recomposition. The decorationBox draws only the bare text, with no border or
            // placeholder.
            BasicTextField(
                value = currentInput.value,
                onValueChange =
                    InputChangeHandler(
                        onClickAddEmail,
                        type,
                        context,
                        coroutineScope,
                        expanded,
                        currentInput,
                        onSuggestionListClick,
                    ),
                modifier = chipTextFieldModifier,
                textStyle = textStyle,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                cursorBrush = SolidColor(cursorColor),
                decorationBox = { innerTextField -> innerTextField() },
            )

            // This is the height allowed for each suggestion row when sizing the menu.
            val suggestedDpSize = remember { mutableStateOf(50.dp) }

            // Half the screen height in dp is used as a cap. Because the remember has no keys, it
            // is computed once for this composition slot.
            val configurationSuggestedDpSize = remember { mutableStateOf(configuration.screenHeightDp.dp / 2) }

            // The height is row height times the suggestion count, capped at half the screen. For
            // example, 4 suggestions give 200dp. With an 800dp screen the cap is 400dp, so 10
            // suggestions give 400dp and not 500dp. It is recomputed only when the count changes.
            val modifierSuggestedDpSize =
                remember(suggestionsList.size) { mutableStateOf(minOf(suggestedDpSize.value * suggestionsList.size, configurationSuggestedDpSize.value)) }

            // The menu exists only when there are suggestions and the input has at least two
            // characters. For example, "a" shows no menu, and "ab" can show one.
            if (suggestionsList.isNotEmpty() && currentInput.value.isNotEmpty() && currentInput.value.length > 1) {

                // fillMaxWidth together with the theme background gives the menu full width and an
                // opaque backing over the content below it.
                val dropdownModifier =
                    Modifier.testTag("compose_recipient_${typeTag}_suggestions")
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)

                // Visibility follows expanded. Dismissal is routed through CollapseExpandedLambda,
                // which receives that same state.
                dropdownScope.ExposedDropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = remember { CollapseExpandedLambda(expandedDelegate = expanded) },
                    modifier = dropdownModifier,
                ) {
                    // The content object is built, then invoked with the menu's content scope as
                    // its receiver. It gets the capped height state, and currentInput so it can
                    // read and change the typed text.
                    SuggestionDropdownContent(
                        heightDelegate = modifierSuggestedDpSize,
                        suggestionsList = suggestionsList,
                        onClickAddEmail = onClickAddEmail,
                        type = type,
                        onSuggestionListClick = onSuggestionListClick,
                        currentInputDelegate = currentInput,
                    )(this)
                }
            }
        }
    }
}
