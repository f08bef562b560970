/*
 * Renders the "From" row of the compose screen from three ComposeViewModel flows (alias,
 * personalFrom, fromMail), plus the account name as a last fallback. One display string is chosen
 * from them in priority order. The row shows it as plain text when the alias has no identities,
 * and otherwise as a read-only field anchoring a dropdown of identities. Picking an identity
 * writes a signature id, the signature, the personal name and the sender address back to the view
 * model on an IO coroutine. Opening the menu logs an analytics screen view, and TopMenu is a
 * separate row holding a back button.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ComposeViewModel

/**
 * Recomposes whenever any of the three collected flows emits, rebuilding the display string and
 * the identity list each time; the only local state is whether the dropdown is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AliasField(viewModel: ComposeViewModel) {
    // Kept across recompositions. It is flipped by onExpandedChange and cleared on dismiss, on an
    // item click, and by the effect that runs when identities become empty.
    var expanded by remember { mutableStateOf(false) }

    val alias by viewModel.alias.collectAsState()
    val personalFrom by viewModel.personalFrom.collectAsState()
    val fromMail by viewModel.fromMail.collectAsState()

    // A null account gives empty text, and this value is the final fallback both for the row and
    // for each menu entry.
    val accountEmail = viewModel.account?.name ?: ""

    // A null identity array becomes an empty list, which sends the row down the plain-text branch
    // with no menu.
    val identities = alias.identities?.toList() ?: emptyList()

    // Determine default identity
    val defaultIdentity = alias.default_identity

    // getOrNull turns an out-of-range or negative default_identity into null instead of throwing:
    // with two identities and default_identity 3, the identity branch is skipped and the account
    // name is shown.
    val selectedIdentity = identities.getOrNull(defaultIdentity)

    // Prioritize personalFrom and fromMail from ViewModel
    val defaultEmail = when {
        // The view model's values win over the alias data: if personalFrom is blank but fromMail
        // is set, fromMail is shown even when an identity at default_identity has a full name.
        !personalFrom.isNullOrBlank() -> personalFrom!!
        !fromMail.isNullOrBlank() -> fromMail!!
        // Fallback to the identity at alias.default_identity
        selectedIdentity != null -> {
            val name = selectedIdentity.fullname
            val email = selectedIdentity.fromemail
            // Within the chosen identity the full name is preferred over its address, and if both
            // are blank the account name is used.
            when {
                !name.isNullOrBlank() -> name
                !email.isNullOrBlank() -> email
                else -> accountEmail
            }
        }
        else -> accountEmail
    }

    val lineColor = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 4.dp)
            .drawBehind {
                // Draw bottom border using Compose graphics
                val strokeWidth = 1.dp.toPx()
                // The y coordinate lies 2dp below the row's measured height, so the separator is
                // drawn just under the row rather than across its last pixel line.
                val y = size.height + 2.dp.toPx()
                drawLine(
                    color = lineColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Fixed "From" label at the start of the row; the value beside it takes the remaining
        // width through weight(1f).
        Box(contentAlignment = Alignment.TopStart) {
            Text(
                text = stringResource(R.string.from),
                modifier = Modifier.wrapContentWidth(),
                color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 22.sp,
                )
            )
        }

        // With no identities there is nothing to pick, so the value is static text and no menu box
        // is composed.
        if (identities.isEmpty()) {
            Text(
                text = defaultEmail,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 21.sp,
                )
            )
        } else {
            // Each tap on the anchor toggles the flag rather than only opening the menu, so a
            // second tap closes it.
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = !expanded },
                modifier = Modifier.weight(1f)
            ) {
                // Read-only and with an ignored onValueChange, the field only displays the chosen
                // string. menuAnchor ties the menu's position, and exposedDropdownSize ties its
                // width, to this field, and the transparent colours remove the underline and fill.
                TextField(
                    value = defaultEmail,
                    onValueChange = {},
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                        .testTag("compose_alias_field"),
                    readOnly = true,
                    textStyle = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp,
                    ),
                    trailingIcon = {
                        Icon(
                            imageVector = Icons.Default.ArrowDropDown,
                            contentDescription = null
                        )
                    },
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        errorContainerColor = Color.Transparent,
                    ),
                )

                // With exactly one identity the arrow still shows and taps still toggle the flag,
                // which logs the analytics event, but no menu is drawn.
                if (identities.size > 1) {
                    // ExposedDropdownMenu is called unqualified inside the box's lambda, so it
                    // resolves against the box's scope.
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                        modifier = Modifier
                            .exposedDropdownSize()
                            .background(androidx.compose.material3.MaterialTheme.colorScheme.background)
                    ) {
                        // The index is kept only to place the check mark beside the entry matching
                        // alias.default_identity.
                        identities.forEachIndexed { index, identity ->
                            val menuName = identity.fullname ?: identity.fromemail ?: accountEmail
                            // Both values fall back on null only, so an empty full name or address
                            // is shown as it stands rather than replaced.
                            val menuEmail = identity.fromemail ?: accountEmail

                            DropdownMenuItem(
                                text = {
                                    Column {
                                        Text(
                                            text = menuName,
                                            style = TextStyle(
                                                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight(400),
                                                fontFamily = FontFamily.Default,
                                                letterSpacing = 0.02.sp,
                                                lineHeight = 21.sp,
                                            )
                                        )
                                        // The address gets its own second line only when a full
                                        // name took the first line; otherwise the first line
                                        // already shows the address or the account name.
                                        if (identity.fullname != null) {
                                            Text(
                                                text = menuEmail,
                                                style = TextStyle(
                                                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                                                    fontSize = 14.sp,
                                                    fontWeight = FontWeight(400),
                                                    fontFamily = FontFamily.Default,
                                                    letterSpacing = 0.02.sp,
                                                    lineHeight = 19.sp,
                                                )
                                            )
                                        }
                                    }
                                },
                                onClick = {
                                    val newEmail = if (!identity.fromemail.isNullOrEmpty()) identity.fromemail else accountEmail

                                    CoroutineScope(Dispatchers.IO).launch {
                                        // The signature id is set before addSignature is called,
                                        // so the signature added is the one belonging to the
                                        // picked identity.
                                        viewModel.setSignatureId(identity.signature_id)
                                        viewModel.addSignature()

                                        // When the picked identity has no fullname, personalFrom
                                        // is cleared (null, as initAlias leaves it) so the earlier
                                        // name does not stay on screen or go out with the message.
                                        viewModel.setPersonalFrom(identity.fullname)

                                        // Unlike the menu labels, the sender address treats an
                                        // empty value like null and falls back to the account
                                        // name. The item click does not wait for this coroutine,
                                        // so the menu closes before these setters have run.
                                        viewModel.setFromMail(newEmail)
                                    }

                                    expanded = false
                                },
                                leadingIcon = {
                                    if (index == defaultIdentity) {
                                        // The check follows alias.default_identity, not the
                                        // identity most recently chosen in this menu, so it stays
                                        // on the same entry after another identity is picked.
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = null,
                                            tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
                                        )
                                    }
                                },
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    // Collapse the menu when there are no identities
    LaunchedEffect(identities) {
        // Keyed on the list, so it reruns whenever a recomposition yields a list that is not equal
        // to the previous one; clearing the flag ensures the menu is closed if identities reappear
        // later.
        if (identities.isEmpty()) {
            expanded = false
        }
    }
    // Keyed on the flag, so it runs on every change but logs only when the flag becomes true: each
    // opening of the menu produces one screen-view event.
    LaunchedEffect(key1 = expanded) {
        if (expanded) {
            Firebase.analytics.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundleOf(
                    FirebaseAnalytics.Param.SCREEN_NAME to "AliasExtendedMode",
                    FirebaseAnalytics.Param.SCREEN_CLASS to "AliasExtendedMode"
                )
            )
        }
    }
}

/**
 * Builds a row holding only a back button. The button's content lambda is empty, so it draws no
 * icon, and a tap calls onBackClick directly.
 */
@Composable
fun TopMenu(
    onBackClick: () -> Unit
) {
    Row(
        modifier = Modifier.padding(end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The box fills the height its parent allows, and the button sits at its top start corner.
        Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.TopStart) {
            IconButton(
                onClick = onBackClick, modifier = Modifier
                    .testTag("compose_alias_back")
            ) { }
        }
    }
}
