/*
 * Creates three shared composable lambda instances. Two take a RowScope receiver and draw the
 * allow and not-now labels; the third takes no parameters and composes CreateCanvasAddressMenu
 * with fixed text. The casts pick Function3 or Function2 to match each body's parameter list.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * Each key here equals the key its wrapped object passes to traceEventStart, so a wrapper and its
 * trace events can be matched up.
 */
@Suppress("UNCHECKED_CAST")
internal val contactSyncPrivacyPolicyBottomSheetLambda1: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(680431334, false, ContactSyncPrivacyPolicyBottomSheetLambda1) as Function3<RowScope, Composer?, Int, Unit>
@Suppress("UNCHECKED_CAST")
internal val contactSyncPrivacyPolicyBottomSheetLambda2: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(-1888956387, false, ContactSyncPrivacyPolicyBottomSheetLambda2) as Function3<RowScope, Composer?, Int, Unit>
/**
 * This one is cast to Function2 rather than Function3 because its body takes only the composer and
 * change bits.
 */
@Suppress("UNCHECKED_CAST")
internal val contactSyncPrivacyPolicyBottomSheetLambda3: Function2<Composer?, Int, Unit> =
    composableLambdaInstance(1694309721, false, ContactSyncPrivacyPolicyBottomSheetLambda3) as Function2<Composer?, Int, Unit>
