/*
 * Shows a two-step account-deletion dialog, plus a separate loading dialog, built with Jetpack
 * Compose. Two remembered flags drive it: one keeps the dialog open, the other switches from the
 * name-entry step to the confirmation step. The typed name is kept in the Hilt view model and
 * checked against the accountName argument before the confirmation step appears. The second Delete
 * press calls the view model's accountDelete with a callback that restarts MainActivity in a fresh
 * task. Whenever view.showLoading is true, a non-dismissable dialog with a looping Lottie
 * animation is composed, independent of the main dialog's flag.
 */
package lv.inbox.v2.deleteaccount

import android.content.Intent
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import lv.inbox.mailapp.R
import lv.inbox.v2.MainActivity

/**
 * Entry point for the deletion flow; accountName is the name the user must retype exactly before
 * the confirmation step is offered.
 */
@Composable
fun AccountDeleteDialogLayout(accountName: String) {
    // The view model holds the typed name, the showLoading flag and the delete call, so the text
    // field and the click handler read the same value.
    val view = hiltViewModel<AccountDeleteModelView>()
    // Starts true so the dialog opens on first composition; nothing in this function sets it back
    // to true, so once dismissed it stays closed for the life of this composition.
    val dialogIsShown = remember { mutableStateOf(true) }
    // False means the name-entry step is shown; true means the confirmation step, where the next
    // Delete press performs the deletion.
    val onDeleteClick = remember { mutableStateOf(false) }


    // Back press, an outside tap and Cancel all clear dialogIsShown, which removes this Dialog
    // from the composition.
    if (dialogIsShown.value) {
        Dialog(
            onDismissRequest = {
                dialogIsShown.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {

            // Outer Box lets the warning animation be drawn over the card; testTagsAsResourceId
            // exposes the testTag values below as resource ids for UI tests.
            Box(
                modifier = Modifier
                    .semantics { testTagsAsResourceId = true }
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {

                // Fades over 10 ms; visibility follows the same flag that gates the Dialog.
                AnimatedVisibility(
                    visible = dialogIsShown.value,
                    enter = fadeIn(tween(10)),
                    exit = fadeOut(tween(10))
                ) {

                    // Read here in composable scope because stringResource and LocalContext cannot
                    // be called inside the non-composable onClick lambda that uses them.
                    val accountNameIsEmpty =
                        stringResource(R.string.account_name_is_empty)
                    val context = LocalContext.current

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {

                        // Pushes the card 50 dp down, so the 100 dp warning icon at the top of the
                        // outer Box overlaps the card's top edge by 50 dp.
                        Spacer(modifier = Modifier.height(50.dp))

                        Box(
                            modifier = Modifier
                                .wrapContentWidth()
                                .background(
                                    color = MaterialTheme.colorScheme.surface,
                                    shape = RoundedCornerShape(10.dp)
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {

                            // Both steps use the same layout: a headline with 50 dp top padding,
                            // which with the 50 dp spacer above clears the 100 dp icon (50 + 50 =
                            // 100), then a body line and the button row.
                            Column(
                                modifier = Modifier
                                    .padding(12.dp)
                                    .fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,

                                ) {

                                // Confirmation step: the text field is gone and only the warning
                                // texts remain above the same two buttons.
                                if (onDeleteClick.value) {

                                    TextLine(
                                        text = R.string.confirm_account_deletion,
                                        modifier = Modifier
                                            .padding(
                                                top = 50.dp,
                                                bottom = 10.dp
                                            )
                                            .fillMaxWidth(),
                                        style = MaterialTheme.typography.headlineSmall,

                                        )

                                    TextLine(
                                        text = R.string.ask_confirm_account_deletion,
                                        modifier = Modifier
                                            .padding(bottom = 30.dp)
                                            .fillMaxWidth(),
                                        style = MaterialTheme.typography.bodyMedium
                                    )

                                } else {

                                    // Name-entry step, shown until the typed name matches.
                                    TextLine(
                                        text = R.string.account_deletion,
                                        modifier = Modifier
                                            .padding(
                                                top = 50.dp,
                                                bottom = 10.dp
                                            )
                                            .fillMaxWidth(),
                                        style = MaterialTheme.typography.headlineSmall,

                                        )

                                    TextLine(
                                        text = R.string.provide_deleted_account_name,
                                        modifier = Modifier
                                            .padding(bottom = 30.dp)
                                            .fillMaxWidth(),
                                        style = MaterialTheme.typography.bodyMedium
                                    )

                                    // Text is written straight into the view model's accountName,
                                    // which the Delete handler compares against the function
                                    // argument.
                                    OutlinedTextField(
                                        value = view.accountName,
                                        onValueChange = { view.accountName = it },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .testTag("delete_account_input"),
                                        singleLine = true
                                    )
                                }

                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight()
                                        .padding(top = 16.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {

                                    // Cancel only hides the dialog; it does not reset
                                    // onDeleteClick or the typed name.
                                    ElevatedButton(
                                        onClick = {
                                            dialogIsShown.value = false
                                        },

                                        modifier = Modifier
                                            .wrapContentHeight()
                                            .padding(end = 16.dp)
                                            .testTag("delete_account_cancel"),
                                        shape = RoundedCornerShape(16.dp),
                                        colors = ButtonDefaults.buttonColors(containerColor = Color.Gray),
                                        content = {
                                            Text(
                                                text = stringResource(R.string.cancel),
                                                color = Color.White,
                                            )
                                        }
                                    )

                                    // Weighted spacer takes all free width, pushing Delete to the
                                    // row's end and leaving Cancel at the start.
                                    Spacer(
                                        modifier = Modifier
                                            .weight(1f)
                                            .background(Color.Transparent))

                                    // First press validates and advances to the confirmation step;
                                    // second press deletes. Example: with accountName "john",
                                    // typing "john" sets onDeleteClick to true, while typing "" or
                                    // "jon" shows the same long toast. An empty entry is rejected
                                    // even when accountName is empty.
                                    ElevatedButton(

                                        onClick = {

                                            if (onDeleteClick.value) {

                                               // Runs only in the confirmation step; the lambda
                                               // passed here is the callback that relaunches the
                                               // app.
                                               view.accountDelete(context) {
                                                   val intent = Intent(context, MainActivity::class.java)
                                                   // CLEAR_TASK together with NEW_TASK starts
                                                   // MainActivity as the root of a new task and
                                                   // finishes the existing activities, so Back cannot
                                                   // return to the screens shown before the deletion.
                                                   intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                                   context.startActivity(intent)
                                               }

                                            } else if (view.accountName.isNotEmpty() && view.accountName == accountName) onDeleteClick.value =
                                                true
                                            else
                                                Toast
                                                    .makeText(
                                                        context,
                                                        accountNameIsEmpty,
                                                        Toast.LENGTH_LONG
                                                    )
                                                    .show()
                                        },

                                        modifier = Modifier
                                            .wrapContentHeight()
                                            .padding(end = 5.dp)
                                            .testTag("delete_account_confirm"),
                                        shape = RoundedCornerShape(16.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = colorResource(R.color.inbox_company_red)
                                        ),
                                        content = {
                                            Text(
                                                text = stringResource(R.string.delete),
                                                color = Color.White,
                                            )
                                        }
                                    )
                                }
                            }
                        }

                    }
                }

                // Declared after the card, so it is drawn on top of it; isPlaying is false, so the
                // warning animation stays still.
                LottieImage(
                    modifier = Modifier
                        .size(100.dp)
                        .align(Alignment.TopCenter),
                    resource = R.raw.warning,
                    isPlaying = false
                )
            }
        }
    }

    // Composed whenever showLoading is true, even if the main dialog has been dismissed. Back and
    // outside taps are disabled, so the user cannot close it; it goes away only when showLoading
    // becomes false.
    if (view.showLoading) {
        Dialog(
            onDismissRequest = {
                dialogIsShown.value = false
            },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            ),
            content = {
                Box(modifier = Modifier.background(Color.Transparent)) {

                    // Same 50 dp spacer and column layout as the main dialog, on a transparent
                    // background, so only the animation is visible.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {

                        Spacer(modifier = Modifier.height(50.dp))

                        Box(
                            modifier = Modifier
                                .wrapContentWidth()
                                .background(
                                    color = Color.Transparent,
                                    shape = RoundedCornerShape(10.dp)
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {

                            Column(
                                modifier = Modifier
                                    .padding(5.dp)
                                    .fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,

                                ) {

                                // Plays the loading animation, looping for as long as this dialog
                                // stays composed.
                                LottieImage(
                                    modifier = Modifier
                                        .size(100.dp),
                                    resource = R.raw.loading_one,
                                    isPlaying = true
                                )
                            }
                        }

                    }
                }
            }
        )

    }
}

/**
 * Resolves the string resource id text, then draws it centered in the theme's onPrimaryContainer
 * color with the caller's modifier and style.
 */
@Composable
fun TextLine(text: Int, modifier: Modifier, style: TextStyle) {

    val txt = stringResource(text)

    Text(
        text = txt,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        textAlign = TextAlign.Center,
        style = style
    )
}

/**
 * Plays the raw Lottie resource; isPlaying decides whether it animates or stays still.
 */
@Composable
fun LottieImage(
    modifier: Modifier,
    resource: Int,
    isPlaying: Boolean
) {

    // The composition loads asynchronously from the raw resource and is null until it is ready, so
    // nothing is drawn at first.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(resource)
    )

    // IterateForever makes the animation loop for as long as isPlaying is true.
    LottieAnimation(
        composition = composition,
        modifier = modifier,
        isPlaying = isPlaying,
        iterations = LottieConstants.IterateForever
    )
}
