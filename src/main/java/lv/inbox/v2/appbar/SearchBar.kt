package lv.inbox.v2.appbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import lv.inbox.android.avatar.LetterTileProvider
import lv.inbox.mailapp.theme.R
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.folderlist.datasource.local.blacklistFolderRecent
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.userdata.data.UserDataViewModel

@Preview
@Composable
fun SearchPreview() {}

@Composable
fun CustomSearchBar(
    userDataViewModel: UserDataViewModel,
    folderViewModel: FolderViewModel,
    authenticationViewModel: AuthenticationViewModel,
    activeFolderName: String,
    activeLocationName: String? = null,
    query: String,
    onQueryChange: (String) -> Unit,
    onHamburgerClick: () -> Unit,
    onAccountClick: () -> Unit,
    modifier: Modifier = Modifier,
    onCancelSearch: () -> Unit,
) {
    val context = LocalContext.current
    val resultState = folderViewModel.folderListState.value
    val showHamburger = resultState.folderList.any {
        // Folders in blacklistFolderRecent never light the menu badge, even when their recent
        // count is above zero.
        it.recent > 0 && it.fullname !in blacklistFolderRecent
    }

    val account = authenticationViewModel.account
    // The badge shows only when some other account has recent mail. The active account's own count
    // never lights it.
    val showAccount = resultState.foldersRecents.any {
        it.recent > 0 && it.account != account?.name
    }
    // Keyed on account so the flow is built once per account rather than on every recomposition.
    // With no account the avatar stays null.
    val avatarUrlFlow = remember(account) {
        if (account != null) {
            userDataViewModel.getAvatarUrlFlow(account, context)
        } else {
            emptyFlow()
        }
    }

    val avatarUrl by avatarUrlFlow.collectAsState(initial = null)


    // The letter tile is only rebuilt when the account name changes. It is null when no account is
    // signed in.
    val fallbackAvatar = remember(account?.name) {
        account?.name?.let { name ->
            LetterTileProvider().getLetterTile(name, name)
        }
    }

    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    var internalQuery by remember { mutableStateOf(query) }
    var debouncedQuery by remember { mutableStateOf(query) }
    var isFocused by remember { mutableStateOf(false) }

    // Focusing the field flips the trailing button to its close state, because isFocused becomes
    // true. The query is emptied so a new search starts from a blank field.
    val onSearch = {
        focusRequester.requestFocus()

        onQueryChange("")
    }

    // Focus is dropped first so the trailing button returns to the search icon once the query is
    // empty. Resetting internalQuery also restarts the debounce, which reports "" again after 600
    // ms.
    val onSearchClear = {
        focusManager.clearFocus()
        onQueryChange("")
        internalQuery = ""
        onCancelSearch()
    }

    // Debounce logic
    LaunchedEffect(internalQuery) {
        // Each keystroke changes internalQuery, which cancels the running effect and starts a new
        // one, so onQueryChange fires only after 600 ms without typing. It also fires once on
        // first composition with the starting query.
        delay(600L)
        debouncedQuery = internalQuery
        onQueryChange(debouncedQuery)
    }

    // Sync external query changes into the internal state
    LaunchedEffect(query) {
        // Only an outside change is copied in, so a value that is already shown does not reset the
        // field. Copying it still restarts the debounce effect, which reports the same value back
        // after 600 ms.
        if (internalQuery != query) {
            internalQuery = query
            debouncedQuery = query
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Search input
        OutlinedTextField(
            value = internalQuery,
            onValueChange = {
                internalQuery = it
            },
            modifier = modifier
                .weight(1f)
                .onFocusChanged { state -> isFocused = state.isFocused }
                .padding(end = 8.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { state -> isFocused = state.isFocused }
                .testTag("search_bar_input"),
            placeholder = {
                if (query.isNotEmpty() || isFocused)
                    Text("Search...")
                else
                    Text(activeLocationName ?: Folder.getTranslationIdByFolder(activeFolderName, context).substringAfterLast("/"))
            },
            leadingIcon = {
                Box(
                    Modifier.size(48.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Focus is dropped after the drawer is asked to open, so the keyboard does not
                    // stay up over it.
                    IconButton({
                        onHamburgerClick()
                        focusManager.clearFocus()
                    },
                        Modifier
                            .matchParentSize()
                            .testTag("search_bar_menu"),
                        ) {
                        Icon(Icons.Filled.Menu, contentDescription = "Menu")
                    }

                    // An 8 dp dot is nudged 7 dp in from the top-right corner so it sits over the
                    // menu button.
                    if (showHamburger) {
                        Box(
                            Modifier
                                .size(8.dp)
                                .align(Alignment.TopEnd)
                                .offset((-7).dp, 7.dp)
                                .background(Color(0xFFCC0717), CircleShape))
                    }
                }
            },
            trailingIcon = {
                Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier.width(48.dp).height(48.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The same condition picks both the click action and the icon below, so
                        // the button always does what its icon shows.
                        IconButton(
                            { if (query.isNotEmpty() || isFocused) onSearchClear() else onSearch() },
                            Modifier.testTag("search_bar_action")
                        ) {
                            Icon(
                                painterResource(
                                    if (query.isNotEmpty() || isFocused) R.drawable.close_search_icon // Close icon when typing
                                    else R.drawable.search_icon // Search icon when not typing
                                ), "Search"
                            )
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier
                            .width(48.dp)
                            .height(48.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The letter tile is drawn underneath, so the circle is never empty while
                        // the remote avatar loads or if it fails.
                        Image(
                            rememberAsyncImagePainter(fallbackAvatar),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                        AsyncImage(
                            model = remember(avatarUrl) {
                                // With no avatar URL yet, the letter tile is loaded as the model
                                // instead. The request is rebuilt only when avatarUrl changes.
                                ImageRequest.Builder(context)
                                    .data(avatarUrl ?: fallbackAvatar)
                                    .setHeader("User-Agent", AppConf(context).ua)
                                    .crossfade(true)
                                    .build()
                            },
                            contentDescription = "Avatar",
                            modifier = Modifier
                                .testTag("search_bar_account")
                                .size(48.dp)
                                .clip(CircleShape)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) {
                                    // Focus is dropped before the profile action runs, so the
                                    // keyboard closes first.
                                    focusManager.clearFocus()
                                    onAccountClick()
                                },
                            placeholder = rememberAsyncImagePainter(fallbackAvatar),
                            error = rememberAsyncImagePainter(fallbackAvatar),
                        )

                        // This 12 dp dot is pushed 2 dp past the top-right corner so it overlaps
                        // the avatar's edge.
                        if (showAccount) {
                            Box(
                                Modifier
                                    .size(12.dp)
                                    .align(Alignment.TopEnd)
                                    .offset(2.dp, 2.dp)
                                    .background(Color(0xFFCC0717), CircleShape))
                        }
                    }

                }
            },
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            )
        )
    }
}

@Composable
fun SearchScreen(
    userDataViewModel: UserDataViewModel,
    folderViewModel: FolderViewModel,
    envelopeListViewModel: EnvelopeListViewModel,
    authenticationViewModel: AuthenticationViewModel,

    activeFolderName: String = "INBOX",
    activeLocationName: String? = null,
    openDrawer: () -> Unit = {},
    onProfileClick: () -> Unit,
) {

    val query by envelopeListViewModel.query.collectAsState()
    // The query arrives here already debounced by CustomSearchBar, so a search runs once per
    // settled query, including the empty one.
    LaunchedEffect(query) {
        envelopeListViewModel.onSearchTextChanged(
            activeFolderName,
            query
        )
    }

    CustomSearchBar(
        userDataViewModel = userDataViewModel,
        folderViewModel = folderViewModel,
        authenticationViewModel = authenticationViewModel,
        activeFolderName = activeFolderName,
        activeLocationName = activeLocationName,
        query = query,
        onQueryChange = { envelopeListViewModel.setQuery(it) },
        onHamburgerClick = { openDrawer() },
        onAccountClick = { onProfileClick() },

        onCancelSearch = {
            envelopeListViewModel.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, activeFolderName)
            envelopeListViewModel.clearSearch()
        }
    )
}
