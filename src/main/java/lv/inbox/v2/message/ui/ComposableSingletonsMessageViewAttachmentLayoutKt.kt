/*
 * Keeps one composable lambda as a shared singleton that draws the attachment icon at a fixed 18
 * by 18 dp, tinted from the app's custom theme resources.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.R

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction", "FunctionNaming", "MagicNumber")
internal object ComposableSingletonsMessageViewAttachmentLayoutKt {
    internal val lambda_1 =  composableLambdaInstance(
        key = 2014727638,
        tracked = false,
        block = @Composable {
            Icon(
                painter = painterResource(R.drawable.attachment_icon),
                contentDescription = "Arrow down",
                modifier = Modifier
                    .width(18.dp)
                    .height(18.dp),
                tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
            )
        },
    )
}
