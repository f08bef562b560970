/*
 * Draws one recipient line of the compose screen (To, Cc or Bcc): a label, then a flow of chips
 * and input built by RecipientFlowRowContent inside a dropdown box, then trailing buttons. The
 * chips are picked from the view model's emailsState by type. Locally remembered focus, input,
 * chip-index and dropdown states are handed to the flow content, which reports edits through the
 * callbacks. The contacts button opens a locally held BottomContactDialog only when permission is
 * granted and sync is on; otherwise it calls onRequestContactSync. While the dialog is open,
 * effects request permission or poll the view model for contacts and clear the loading flag.
 */
package lv.inbox.v2.compose.ui.emailwidget

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.compose.data.EmailType
import lv.inbox.v2.compose.ui.contact.BottomContactDialog

@SuppressLint("UnrememberedMutableState", "StateFlowValueCalledInComposition")
@Composable
fun CreateRecipientRow(
    separatorColor: Color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary),
    textToColor: Color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
    type: EmailType,
    viewModel: ComposeViewModel,
    onClickRemoveChip: (contactData: ContactChipData, type: EmailType) -> Unit,
    onSuggestionListClick: (query: String) -> Unit,
    onClickAddEmail: (contactData: ContactChipData, type: EmailType) -> Unit,
    suggestionsList: List<ContactChipData>,
    showExtendedRecipient: (value: Boolean) -> (Unit),
    updateContactList: () -> Unit,
    onRemoveChip: (type: EmailType) -> Unit,
    showBottomContactDialog: (Boolean) -> Unit,
    onBackClick: () -> Unit,
    permissionViewModel: PermissionViewModel,
    isContactSyncOn: Boolean,
    onRequestContactSync: () -> Unit
) {
    // Lowercased enum name used in test tags: EmailType.CC gives "cc", so this row is tagged
    // "compose_recipient_cc_row" and children receive the same suffix.
    val typeTag = type.name.lowercase()
    val compositeState = viewModel.emailsState.value
    // Collected as state, so a new contacts emission recomposes this row and restarts the
    // size-keyed effect inside the dialog block.
    val contactList = viewModel.contactsList.collectAsState().value
    // Starts as false until the flow emits, so an early contacts tap goes to onRequestContactSync
    // rather than opening the dialog.
    val isPermissionGranted = permissionViewModel.contactPermissionGranted.collectAsState(false)

    // Shared with the flow content; the dropdown box below flips it on each expand request.
    val expanded = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val composableScope = rememberCoroutineScope()
    // Set to true on every row tap before focus is requested, and handed to the flow content.
    val isFocus = remember { mutableStateOf(true) }
    val doubleFocus = remember { mutableStateOf(0) }
    val allowFocus = remember { mutableStateOf(true) }

    // Saveable so the one-time initial focus on the TO field is not repeated after the state is
    // restored.
    val requestedInitialFocus = rememberSaveable { mutableStateOf(false) }

    // Keyed on type, so it runs on first composition and again only if the type changes; CC and
    // BCC never request focus here.
    LaunchedEffect(type) {
        if (type == EmailType.TO && !requestedInitialFocus.value) {
            requestedInitialFocus.value = true
            // Runs after composition is applied, by which point the flow content has had the
            // chance to attach focusRequester to its input.
            focusRequester.requestFocus()
        }
    }
    val configuration = LocalConfiguration.current

    // Exhaustive over the three EmailType values; each row shows only its own chip list.
    val emailChips = when (type) {
        EmailType.TO -> compositeState.toEmailChips
        EmailType.CC -> compositeState.ccEmailChips
        EmailType.BCC -> compositeState.bccEmailChips
    }

    // Current text input of the recipient field
    val currentInput = remember { mutableStateOf("") }

    // Index of the focused chip, -1 if none
    val focusedChipIndex = remember { mutableStateOf(-1) }

    val mContext = LocalContext.current
    // Whether the extended recipient view is shown (TO field only)
    var extendedRecipient by remember { mutableStateOf(false) }
    // Contact dialog state - controlled locally
    var bottomContactDialog by remember { mutableStateOf(false) }
    // Loading state for contact list
    var isLoadingContacts by remember { mutableStateOf(false) }

    // Show the contact dialog if contacts are granted and sync is on, otherwise request contact sync
    val onContactsClick: () -> Unit = {
        if (isPermissionGranted.value && isContactSyncOn) {
            // The only place the dialog is opened; both dialog callbacks close it again.
            bottomContactDialog = true
        } else {
            onRequestContactSync()
        }
    }

    // Tapping any empty part of the row, with no ripple, moves focus into the input. A new
    // interaction source is created on each recomposition.
    Row(
        modifier = Modifier
            .testTag("compose_recipient_${typeTag}_row")
            .fillMaxWidth().clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
            ) {
                // isFocus is raised before requestFocus so the flow content already sees the
                // focused state when focus lands.
                composableScope.launch {
                    isFocus.value = true
                    doubleFocus.value++
                    focusRequester.requestFocus()
                }
            }
            .padding(horizontal = 15.dp, vertical = 12.dp).drawBehind {
                // drawBehind sits after the padding, so size is the padded content area and the
                // line is drawn 11dp below the content, inside the 12dp bottom padding, spanning
                // the content width rather than the full row. At density 2 with 44px content, y =
                // 44 + 22 = 66px.
                val strokeWidth = 1 * density
                val y = size.height + 11 * density

                // Separator line below the row
                drawLine(
                    color = separatorColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Label box with TopStart alignment
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // The explicit color parameter takes precedence over the style's color, so textToColor
            // is what is shown.
            Text(
                text = stringResource(type.nameResources),
                modifier = Modifier.wrapContentWidth(),
                color = textToColor,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    lineHeight = 22.sp
                ),
                textAlign = TextAlign.Start,
                maxLines = 1
            )
        }

        // FlowRow for chips with TopStart alignment
        Box(
            modifier = Modifier
                .weight(1f)
                .offset(3.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The requested value passed to onExpandedChange is ignored; every change request
            // simply inverts the current state.
            ExposedDropdownMenuBox(
                expanded = expanded.value,
                onExpandedChange = { expanded.value = !expanded.value },
            ) {

                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center
                ) {
                    // A fresh content object with all shared states is built on each composition
                    // and invoked inside the FlowRow, receiving the dropdown box scope so it can
                    // use that scope's members.
                    with(RecipientFlowRowContent(
                        emailChips,
                        isFocus,
                        onClickRemoveChip,
                        type,
                        onSuggestionListClick,
                        focusedChipIndex,
                        currentInput,
                        this@ExposedDropdownMenuBox,
                        typeTag,
                        focusRequester,
                        onRemoveChip,
                        onBackClick,
                        onClickAddEmail,
                        suggestionsList,
                        allowFocus,
                        mContext,
                        composableScope,
                        expanded,
                        configuration
                    )) { invoke() }
                }
            }
        }

        // Contact Dialog - controlled locally for TO, CC, BCC
        if (bottomContactDialog) {
            // Request permission if needed, otherwise load contacts while the dialog is open
            LaunchedEffect(bottomContactDialog, isPermissionGranted.value) {
                // Guard so the body does nothing if the effect runs after the dialog was closed.
                if (!bottomContactDialog) return@LaunchedEffect
                // Without permission it only requests read and write contacts and stops; because
                // the effect is keyed on the permission value, a grant restarts it and continues
                // to loading.
                if (!isPermissionGranted.value) {
                    permissionViewModel.requestPermission(
                        listOf(
                            "android.permission.READ_CONTACTS",
                            "android.permission.WRITE_CONTACTS"
                        )
                    )
                    return@LaunchedEffect
                }
                // contactList is the value captured at this composition; any cached contacts skip
                // the load entirely.
                if (contactList.isNotEmpty()) {
                    // Contacts already loaded
                    return@LaunchedEffect
                }
                // Loading polls once a second for at most 30 seconds after the first
                // interceptContacts call.
                isLoadingContacts = true
                val timeout = 30000L // 30 seconds timeout
                val pollInterval = 1000L // Check every second
                val startTime = System.currentTimeMillis()

                // Trigger sync
                viewModel.interceptContacts(50)

                // Poll for contacts until timeout or sync stops
                while (bottomContactDialog && System.currentTimeMillis() - startTime < timeout) {
                    // Reads the flow's current value on each pass instead of the captured
                    // contactList, so newly arrived contacts end the loop.
                    if (viewModel.contactsList.value.isNotEmpty()) break
                    // Keeps waiting while sync reports in progress, or for the first 2 seconds
                    // regardless of that flag. At 1.5s with the flag false it waits; at 2.5s with
                    // the flag false it breaks. Each wait is followed by another
                    // interceptContacts(50) call if the dialog is still open.
                    if (viewModel.isContactsSyncInProgress || System.currentTimeMillis() - startTime <= 2000) {
                        delay(pollInterval)
                        // Check if sync is still requested
                        if (bottomContactDialog && System.currentTimeMillis() - startTime < timeout) {
                            viewModel.interceptContacts(50)
                        }
                    } else {
                        break
                    }
                }

                // If no contacts after loading, stop loading state
                if (viewModel.contactsList.value.isEmpty()) {
                    // Only the empty case is cleared here; when contacts arrive, the size-keyed
                    // effect below clears the flag.
                    isLoadingContacts = false
                }
            }

            // Stop loading when contacts arrive
            LaunchedEffect(contactList.size) {
                // Restarts whenever the contact count changes, ending the loading state as soon as
                // any contacts exist.
                if (contactList.isNotEmpty()) {
                    isLoadingContacts = false
                }
            }

            // Log GA event for contact button dialog show
            LaunchedEffect(Unit) {
                // Keyed on Unit, so the screen view is logged once each time the dialog block
                // enters composition, not on recompositions.
                Firebase.analytics.logEvent(
                    FirebaseAnalytics.Event.SCREEN_VIEW,
                    bundleOf(
                        FirebaseAnalytics.Param.SCREEN_NAME to "OnContactButtonDialogShow",
                        FirebaseAnalytics.Param.SCREEN_CLASS to "OnContactButtonDialogShow"
                    )
                )
            }
            // Both closing paths reset the open and loading flags together. Adding contacts calls
            // onClickAddEmail once per selected contact with this row's type before closing.
            // Search returns the view model's matches as a list, and load-more asks the view model
            // for another batch.
            BottomContactDialog(
                contactList = contactList,
                isLoadingContacts = isLoadingContacts,
                onDismiss = {
                    bottomContactDialog = false
                    isLoadingContacts = false
                },
                onAddContacts = { selectedContacts ->
                    selectedContacts.forEach { contact ->
                        onClickAddEmail.invoke(contact, type)
                    }
                    bottomContactDialog = false
                    isLoadingContacts = false
                },
                onSearchContacts = { searchText ->
                    viewModel.checkContactSyncName(searchText, 100).toList()
                },
                onLoadMoreContacts = {
                    viewModel.interceptContacts(50, true)
                }
            )
        }

        // TO field gets the full set of row buttons
        if (type == EmailType.TO) {
            // The toggle forwards the new value to showExtendedRecipient, then mirrors it locally
            // so the buttons receive the updated state on the next composition.
            RightRowButtonsFull(
                typeTag, extendedRecipient, onContactsClick,
                {
                    showExtendedRecipient(it)
                    extendedRecipient = it
                })
        } else {
            // CC and BCC rows get the smaller button set, with only the contacts action wired.
            RightRowButtonsSmall(typeTag, onContactsClick)
        }
    }
}
