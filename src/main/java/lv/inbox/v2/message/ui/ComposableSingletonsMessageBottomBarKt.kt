/*
 * Keeps four composable lambdas as shared singletons, each drawing one bottom-bar icon: reply,
 * mark as, delete and a more menu. Because each is built once inside the object, callers can pass
 * the same lambda instance on every recomposition instead of creating a new one. Each lambda emits
 * one Material 3 Icon with a text description for accessibility.
 */
package lv.inbox.v2.message.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import lv.inbox.mailapp.theme.R

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction", "FunctionNaming", "MagicNumber")
internal object ComposableSingletonsMessageBottomBarKt {
    /**
     * Each key is a distinct integer the runtime uses to identify this lambda's group. Setting
     * tracked to false means no recompose scopes are recorded for it, and the block takes no
     * parameters.
     */
    internal val lambda_1 = composableLambdaInstance(
        key = -1914115764,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(R.drawable.reply_left_icon),
                contentDescription = "Reply",
            )
        },
    )

    internal val lambda_2 =  composableLambdaInstance(
        key = -1133892221,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(R.drawable.mark_as_icon),
                contentDescription = "Mark as",
            )
        },
    )

    internal val lambda_3 =  composableLambdaInstance(
        key = -1365154940,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(R.drawable.delete_icon),
                contentDescription = "Delete",
            )
        },
    )

    /**
     * Unlike the other three, this one uses a built-in vector icon instead of a drawable resource.
     */
    internal val lambda_4 =  composableLambdaInstance(
        key = -1596417659,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "More",
            )
        },
    )
}
