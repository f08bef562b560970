/*
 * Holds one shared composable lambda instance for the close icon, which takes no receiver, and one
 * for the import label, which takes a RowScope receiver. Both are created once, when this file's
 * class initialises.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * The icon body is a Function2 because it takes only the composer and change bits. Like every
 * wrapper in these files, it passes false as the second argument.
 */
@Suppress("UNCHECKED_CAST")
internal val contactImportBottomSheetLambda1: Function2<Composer?, Int, Unit> =
    composableLambdaInstance(1645010473, false, ContactImportBottomSheetLambda1) as Function2<Composer?, Int, Unit>
@Suppress("UNCHECKED_CAST")
internal val contactImportBottomSheetLambda2: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(1549687812, false, ContactImportBottomSheetLambda2) as Function3<RowScope, Composer?, Int, Unit>
