/*
 * Shows a modal bottom sheet in which the user searches, pages through and picks contacts, then
 * hands the picked ones to the caller. BottomContactDialog owns the query, the remote search
 * results and the selection. ContactSearchBar only reports edits to the query, and the dialog
 * chooses which list to show from the query's length. ContactList renders that list and asks for
 * another page through onLoadMore when scrolled near its end outside search mode, while each
 * ContactListRow reports taps back into the dialog's selection. ButtonRow and ContactButtonRows
 * show cancel and add, and add passes a copy of the selection to the caller before dismissing.
 */
package lv.inbox.v2.compose.ui.contact

import android.annotation.SuppressLint
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.platform.LocalDensity
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ContactChipData
import lv.inbox.v2.messagelist.ui.screens.EmptyStateScreen

/**
 * Composes the contact picker sheet. contactList and isLoadingContacts come from the caller and
 * may change while the sheet is open. onSearchContacts is awaited for queries of two or more
 * characters, and onLoadMoreContacts is launched when the list needs another page. onAddContacts
 * receives the selection only when add is pressed with at least one contact picked. Both the
 * sheet's dismiss gesture and the cancel button end in onDismiss, and the sheet stays composed
 * until the caller stops calling this function.
 */
@SuppressLint("CoroutineCreationDuringComposition", "StateFlowValueCalledInComposition")
@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun BottomContactDialog(
    contactList: List<ContactChipData>,
    isLoadingContacts: Boolean = false,
    onDismiss: () -> Unit,
    onAddContacts: (List<ContactChipData>) -> Unit,
    onSearchContacts: suspend (String) -> List<ContactChipData> = { emptyList() },
    onLoadMoreContacts: suspend () -> Unit = {},
){

    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open stop
    // in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    var showBottomSheet = remember { mutableStateOf(true) }

    // Single source of the query: the search bar, the search effect, the choice of displayed list
    // and the list's key all read it.
    val searchQuery = remember { mutableStateOf("") }

    // Holds the last results returned by onSearchContacts; cleared whenever the query drops below
    // two characters.
    val searchResults = remember { mutableStateOf<List<ContactChipData>>(emptyList()) }

    // True while onSearchContacts is running; for that time the content area shows a spinner
    // instead of the list.
    val isSearching = remember { mutableStateOf(false) }

    // Scope tied to this composition, so page loads launched in it are cancelled when the dialog
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Restarts on every change of the query, which cancels a search still running for the previous
    // text, so only the newest query's results are stored. Example: typing "an" then "ann" quickly
    // cancels the call for "an", and if it has not returned yet it never writes its results.
    LaunchedEffect(searchQuery.value) {
        // Queries shorter than two characters clear any earlier search results, and the flag of a
        // search they cancelled, instead of calling onSearchContacts.
        if (searchQuery.value.length < 2) {
            searchResults.value = emptyList()
            isSearching.value = false
        } else {
            isSearching.value = true
            // Suspends until the caller's search returns; the spinner stays up for that whole
            // time.
            val results = onSearchContacts(searchQuery.value)
            searchResults.value = results
            isSearching.value = false
        }
    }

    // Queries of two or more characters use the search results; a single character filters locally
    val displayedContacts =
        remember(contactList, searchResults.value, searchQuery.value) {
            // Recomputed when the caller's list, the search results or the query change. Example:
            // with query "J", a contact named "John" matches because both sides are lowercased,
            // while a contact with a null name is treated as having an empty name, so only its
            // email can match.
            when {
                searchQuery.value.isEmpty() -> contactList
                searchQuery.value.length >= 2 -> searchResults.value
                else ->
                    contactList.filter { contact ->
                        val name = contact.contact.name?.lowercase() ?: ""
                        val email = contact.contact.email.lowercase()
                        val query = searchQuery.value.lowercase()
                        name.contains(query) || email.contains(query)
                    }
            }
        }

    // Dismissing by gesture or by tapping outside calls onDismiss, just as the cancel button does.
    ModalBottomSheet(
        onDismissRequest = { showBottomSheet.value = false
            onDismiss()
        },
        modifier = Modifier
            .semantics {
                invisibleToUser()
            }
            .fillMaxSize()
            .testTag("compose_contact_sheet"),
        sheetState = sheetState,
        containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
    ) {
        // Stacks the title, search bar, content area and buttons from top to bottom; the content
        // area's weight gives it all the height the other three leave.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                stringResource(R.string.contacts),
                modifier =
                    Modifier
                        .padding(top = 1.dp, bottom = 4.dp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(500),
                    letterSpacing = 0.15.sp,
                    textAlign = TextAlign.Center,
                ),
            )

            Spacer(Modifier.height(8.dp))
            // Clearing the search sets the query to an empty string, which takes the dialog
            // straight back to the full contactList.
            ContactSearchBar(
                searchQuery = searchQuery.value,
                onSearchQueryChange = { searchQuery.value = it },
                onClearSearch = { searchQuery.value = "" },
            )
            Spacer(Modifier.height(8.dp))

            // Rows report each tap through selectedContact, and each report adds the contact here,
            // or removes it when it is already here. The list's size sets the count shown on the
            // add button.
            val selectedContact = remember { mutableStateListOf<ContactChipData>() }

            // weight(1f) lets this box fill the space between the search bar and the button row,
            // so the buttons stay at the bottom of the sheet whatever the list's length.
            Box(
                modifier = Modifier
                    .weight(1f)
            ) {
                // Branches are tried in order, so a load or search in progress hides both empty
                // states and the list.
                when {
                    // Show loading indicator when loading contacts or performing search
                    isLoadingContacts || isSearching.value -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(48.dp),
                                    color = Color(LocalAppCustomResources.current.lightModeMainDefault)
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                // Labels the spinner with the search string while a search runs
                                // and with the loading string otherwise.
                                androidx.compose.material3.Text(
                                    text = if (isSearching.value) stringResource(R.string.search) else stringResource(R.string.loading),
                                    style = TextStyle(
                                        color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                                        fontSize = 14.sp
                                    )
                                )
                            }
                        }
                    }

                    // Empty state when there are no contacts and no query
                    contactList.isEmpty() && searchQuery.value.isEmpty() && !isLoadingContacts -> {
                        // Reached only when the caller has no contacts at all and the query is
                        // empty.
                        EmptyStateScreen()
                    }

                    // A query with no matches, whether from local filtering of one character or
                    // from the remote search, shows the same empty screen.
                    searchQuery.value.isNotEmpty() && displayedContacts.isEmpty() && !isSearching.value -> {
                        EmptyStateScreen()
                    }

                    else -> {
                        // The key changes only when the query switches between empty and
                        // non-empty. ContactList is recreated then, so its scroll position,
                        // pending-load flag and recorded size start over, while typing more
                        // characters keeps the same instance.
                        key(searchQuery.value.isEmpty()) {
                            ContactList(
                                contactList = displayedContacts,
                                isSearchMode = searchQuery.value.isNotEmpty(),
                                onLoadMore = {
                                    coroutineScope.launch {
                                        // Runs in the dialog's scope rather than ContactList's, so
                                        // the load is not cancelled when the key above recreates
                                        // ContactList.
                                        onLoadMoreContacts()
                                    }
                                },
                                selectedContact = { if (!selectedContact.remove(it)) selectedContact.add(it) },
                            )
                        }
                    }
                }
            }

            Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.TopStart){
                // The count comes from the selection list's size, so each tap recomposes the
                // buttons. Add first passes a copy of the selection to onAddContacts, so later
                // changes to the state list cannot reach the caller, and only then calls
                // onDismiss.
                ButtonRow(
                    selectedCount = selectedContact.size,
                    onDismiss = onDismiss,
                    addContacts = {
                        onAddContacts(selectedContact.toList())
                        onDismiss()
                    },
                )
            }
        }
    }
}

/**
 * Draws the cancel and add buttons right-aligned in a fixed 85 dp row. With selectedContactCount
 * above zero, the add button is red, calls addContacts and shows the count in brackets after the
 * add label, so a count of 2 gives the label followed by "(2)". With zero, it is grey, shows the
 * label alone and calls onDismiss instead, so pressing it just closes the sheet like cancel.
 */
@Composable
fun ContactButtonRows(
    selectedContactCount: Int = 0,
    onDismiss: () -> Unit,
    addContacts: () -> Unit,
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .height(85.dp)
                .padding(start = 15.dp, end = 15.dp, top = 5.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top

        ){
            // Cancel always calls onDismiss, leaving the selection unreported.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .wrapContentSize()
                    .testTag("compose_contact_cancel"),
                shape = RoundedCornerShape(50),
                border = BorderStroke(1.dp, Color(LocalAppCustomResources.current.lightModeMainDefault)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(LocalAppCustomResources.current.lightModeMainDefault)),
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                    modifier = Modifier
                        .wrapContentSize(),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeMainDefault),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(500),
                        letterSpacing = 0.1.sp,
                        textAlign = TextAlign.Center
                    ),
                )
            }
            Spacer( modifier = Modifier.width(8.dp) )
            // Zero, and any negative count, take the grey branch.
            if(selectedContactCount>0){
                Button(
                    onClick = addContacts,
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(1.dp)
                        .testTag("compose_contact_add"),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC0717)),
                ) {
                    Text(
                        text = stringResource(R.string.add) + "(${selectedContactCount})",
                        modifier = Modifier
                            .wrapContentSize(),
                        style = TextStyle(
                            color = Color(0xFFFFFFFF),
                            fontSize = 14.sp,
                            lineHeight = 20.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(500),
                            letterSpacing = 0.1.sp,
                            textAlign = TextAlign.Center
                        ),
                    )
                }
            }else{
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .wrapContentSize()
                        .testTag("compose_contact_add_disabled"),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE0E0E1)),
                ) {
                    Text(
                        text = stringResource(R.string.add),
                        modifier = Modifier
                            .wrapContentSize(),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelInverted),
                            fontSize = 14.sp,
                            lineHeight = 20.sp,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(500),
                            letterSpacing = 0.1.sp,
                            textAlign = TextAlign.Center
                        ),
                    )
                }
            }
        }
        // Leaves 10 dp of space under the buttons.
        Spacer(modifier = Modifier.height(10.dp))
    }
}

/**
 * Renders one selectable contact row with an avatar, an optional name and the email.
 * isContactChecked is the row's own record of whether it is picked and drives only its highlight
 * and check mark. The dialog's selection changes solely through selectedContact, which the row
 * calls on every tap, so both flip on the same tap.
 */
@Composable
fun ContactListRow(
    contact: ContactChipData,
    selectedContact:(ContactChipData) -> Unit,
){
    // rememberSaveable keeps the flag across configuration changes, and inside a LazyColumn item
    // it is also restored when the row scrolls back into view.
    var isContactChecked by rememberSaveable { mutableStateOf(false) }
    // A remembered interaction source together with indication = null below turns off the ripple
    // on taps.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding( horizontal = 15.dp)
            .clip(RoundedCornerShape(if (!isContactChecked) 0.dp else 8.dp))
            .background(if (!isContactChecked) Color(0x007AFF1A) else Color(LocalAppCustomResources.current.darkModeMainTap))
            .testTag("compose_contact_item_${contact.contact.email.lowercase().replace("@", "_").replace(".", "_")}")
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                // Flips the local flag first and then reports the contact, so the dialog toggles
                // it into or out of its selection.
                isContactChecked = !isContactChecked
                selectedContact(contact)
            }
    ) {
        Surface(
            modifier = Modifier
                .padding(4.dp),
            shape = CircleShape
        ) {
            // The placeholder drawable is shown while the uri loads and again if loading fails,
            // since both painters come from contact.placeholder.
            val painter = rememberAsyncImagePainter(contact.placeholder)
            AsyncImage(
                model = contact.uri,
                contentDescription = "Avatar",
                modifier = Modifier
                    .width(38.dp)
                    .height(38.dp),
                placeholder = painter,
                error = rememberAsyncImagePainter(contact.placeholder)
            )
            // The Surface stacks its children, so this 38 dp circle covers the avatar and shows
            // the check mark while the row is picked.
            if(isContactChecked){
                Surface(
                    modifier = Modifier
                        .width(38.dp)
                        .height(38.dp),
                    shape = CircleShape
                ) {
                    Box(
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.Check,
                            tint = Color.White,
                            contentDescription = "Close",
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .background(Color.Transparent),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name line is left out for a null or empty name, leaving only the email.
            if(!contact.contact.name.isNullOrEmpty())
                androidx.compose.material3.Text(
                    text = contact.contact.name,
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 18.sp,
                        lineHeight = 22.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.02.sp,
                    )
                )
            Text(
                text = contact.contact.email,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.02.sp,
                )
            )
        }
    }
}

/**
 * Preview of an unchecked row built from a sample contact and the ic_person drawable; the
 * drawable's result is asserted non-null.
 */
@Preview
@SuppressLint("UseCompatLoadingForDrawables")
@Composable
fun ContactListRowPreview() {
    val context = LocalContext.current
    ContactListRow(
        contact = ContactChipData(
            contact = Contact("Test User", "user@mail.example", ""),
            placeholder = context.getDrawable(R.drawable.ic_person)!!
        ),
        selectedContact = {}
    )
}

@Preview
@Composable
fun ContactSearchRowPreview() {
}

/**
 * Preview with a count of 2, so it shows the red add button with its count.
 */
@Preview
@Composable
fun ButtonRowsPreview() {
    ContactButtonRows(
        selectedContactCount = 2,
        onDismiss = {},
        addContacts = {}
    )
}

@Preview
@Composable
fun BottomContactDialogPreview() {
}

/**
 * Stateless search field: the caller owns the query, every edit goes out through
 * onSearchQueryChange, and the field shows whatever searchQuery is passed back.
 */
@Composable
fun ContactSearchBar(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onClearSearch: () -> Unit,
){
    // Read once here, so the same string serves as the hint inside the decoration box.
    val labelSearchContact = stringResource(R.string.search)

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 15.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(LocalAppCustomResources.current.attachmentBackGround))
            .testTag("compose_contact_search")
    ){
        // Search icon
        Icon(
            painter = painterResource(android.R.drawable.ic_menu_search),
            contentDescription = "Search",
            modifier = Modifier.padding(start = 12.dp, end = 8.dp),
            tint = Color(LocalAppCustomResources.current.lightModeLabelSecondary)
        )

        // Search text input
        BasicTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 8.dp)
                .testTag("compose_contact_search_input"),
            textStyle = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                lineHeight = 21.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                letterSpacing = 0.02.sp,
            ),
            singleLine = true,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(
                Color(LocalAppCustomResources.current.lightModeMainDefault)
            ),
            decorationBox = { innerTextField ->
                Box(
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The hint is drawn in the same Box as the text field and only while the query
                    // is empty, so it disappears with the first typed character.
                    if (searchQuery.isEmpty()) {
                        Text(
                            text = labelSearchContact,
                            style = TextStyle(
                                color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                                fontSize = 16.sp,
                                lineHeight = 21.sp,
                                fontFamily = FontFamily.Default,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.02.sp,
                            )
                        )
                    }
                    // The decoration box must call innerTextField for the editable text to appear.
                    innerTextField()
                }
            }
        )

        // Clear button
        if (searchQuery.isNotEmpty()) {
            // Shown only for a non-empty query; pressing it calls onClearSearch, which the dialog
            // uses to empty the query.
            IconButton(
                onClick = onClearSearch,
                modifier = Modifier
                    .padding(end = 4.dp)
                    .testTag("compose_contact_clear_search")
            ) {
                Icon(
                    painter = painterResource(android.R.drawable.ic_menu_close_clear_cancel),
                    contentDescription = "Clear",
                    tint = Color(LocalAppCustomResources.current.lightModeLabelSecondary)
                )
            }
        }
    }
}

/**
 * Turns an Int into sp that ignore the user's font scale by dividing by that scale. Example:
 * 16.nonScaledSp at fontScale 1.5 gives about 10.67 sp, which the scale enlarges back to 16.
 */
val Int.nonScaledSp: TextUnit
    @Composable
    get() = (this / LocalDensity.current.fontScale).sp


/**
 * Shows the contacts in a lazy list and asks for another page when the user nears its end.
 * isLoadingMore blocks a second request while one is pending. It is cleared either when the list
 * grows past the largest size recorded in lastLoadedSize, or two seconds after the request if the
 * size has not changed. In search mode no page is ever requested.
 */
@Composable
fun ContactList(
    contactList: List<ContactChipData>,
    isSearchMode: Boolean,
    onLoadMore: () -> Unit,
    selectedContact: (ContactChipData) -> Unit,
) {
    // Hoisted so shouldLoadMore can read the visible items from it.
    var listState = rememberLazyListState()

    var isLoadingMore by remember { mutableStateOf(false) }
    var lastLoadedSize = remember { mutableStateOf(0) }


    // Reset loading state when new contacts are added
    LaunchedEffect(contactList.size) {
        // Only growth past the largest size seen counts as a loaded page, and a shrinking list
        // leaves lastLoadedSize as it was. Example: starting from 0, a first list of 30 records 30
        // and clears the flag.
        if (contactList.size > lastLoadedSize.value) {
            lastLoadedSize.value = contactList.size
            isLoadingMore = false
        }
    }

    // Stop waiting after two seconds if no new contacts arrived
    LaunchedEffect(isLoadingMore) {
        // Runs again each time isLoadingMore changes, so when the flag turns false before the
        // delay ends, this wait is cancelled. Clearing the flag does not on its own rerun the
        // request effect below, since isLoadingMore is not one of that effect's keys.
        if (isLoadingMore) {
            delay(2000)
            // contactList is the list captured when this effect started, while lastLoadedSize is
            // read fresh; a list that grew has already cleared the flag through the effect above.
            if (contactList.size == lastLoadedSize.value) {
                isLoadingMore = false
            }
        }
    }

    /**
     * True when the last visible item is within 5 items of the end of the list. Keyed on the list,
     * so a loaded page's longer list replaces the one the first composition saw.
     */
    val shouldLoadMore by remember(contactList) {
        // Reading layoutInfo inside derivedStateOf means scrolling updates the value, but readers
        // are notified only when the true or false answer changes.
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // Example: with 20 contacts, this becomes true once item 15 is the last visible one.
            // With five or fewer contacts any visible item makes it true, and an empty list with
            // nothing visible gives false.
            lastVisibleItem != null && lastVisibleItem.index >= contactList.size - 5
        }
    }

    /**
     * Requests more contacts when near the end of the list, outside search mode
     * and while no load is pending.
     */
    LaunchedEffect(shouldLoadMore, isSearchMode, contactList.size) {
        // The flag is set before onLoadMore, so any rerun of this effect, such as after a size
        // change, skips the request until the flag is cleared.
        if (shouldLoadMore && !isSearchMode && !isLoadingMore) {
            isLoadingMore = true
            onLoadMore()
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("compose_contact_list"),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Items are keyed by email, and LazyColumn requires unique keys, so each email may appear
        // only once in contactList. The key also ties each row's saved checked state to its
        // contact rather than to its position.
        items(contactList, key = { it.contact.email }) { contact ->
            ContactListRow(contact, selectedContact)
        }
        if (!isSearchMode && (isLoadingMore)) {
            item {
            }
        }
    }
}

/**
 * Passes its arguments straight on to ContactButtonRows in the same order.
 */
@Composable
fun ButtonRow(
    selectedCount: Int,
    onDismiss: () -> Unit,
    addContacts: () -> Unit,
){
    ContactButtonRows(selectedCount, onDismiss, addContacts)
}
