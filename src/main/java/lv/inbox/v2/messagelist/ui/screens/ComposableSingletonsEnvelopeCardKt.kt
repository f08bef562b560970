/*
 * Holds one cached composable lambda that draws an EnvelopeCard from a fixed sample EnvelopeModel,
 * where every address list has one entry with the same test address, the flags are SEEN and
 * FLAGGED, and the label list holds one UserLabel. composableLambdaInstance builds the lambda
 * once, when the object is first loaded, and stores it in lambda_1. getLambda_1 hands back that
 * same instance, so callers share it instead of creating a new lambda on each composition. Both
 * callbacks given to the card ignore their argument, so taps in this rendering change nothing.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel

object `ComposableSingletons$EnvelopeCardKt` {
    /**
     * A mutable JVM field. The result of composableLambdaInstance is cast to the plain
     * two-argument function type that callers invoke with a composer and change flags.
     */
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        564574819,
        false,
        object : Function2<Composer, Int, Unit> {
            override fun invoke(composer: Composer, changed: Int) {
                // When the change flags report no changed input and the composer allows skipping,
                // the whole body is skipped and the content emitted before is kept.
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // A trace section is opened only while a trace is being recorded. The matching
                    // check after the card closes it, so start and end stay paired.
                    if (isTraceInProgress()) {
                        traceEventStart(
                            564574819,
                            changed,
                            -1,
                            "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$EnvelopeCardKt.lambda-1.<anonymous> (EnvelopeCard.kt:99)"
                        )
                    }
                    // Each recipient list holds a single address built from the same sample
                    // string, so every address field of the card has something to show.
                    val from = listOf(EmailAddress("test@mail.example"))
                    val to = listOf(EmailAddress("test@mail.example"))
                    val cc = listOf(EmailAddress("test@mail.example"))
                    val bcc = listOf(EmailAddress("test@mail.example"))
                    val replyTo = listOf(EmailAddress("test@mail.example"))
                    val flags = listOf("SEEN", "FLAGGED")
                    val labelIds = listOf("4")
                    // The changed-flag argument is built by shifting EnvelopeModel's stability
                    // value left by 9 and OR-ing it with a fixed mask, so it depends on how that
                    // class is marked. The last integer is passed through unchanged.
                    EnvelopeCard(
                        false,
                        null,
                        Modifier.Companion,
                        EnvelopeModel(
                            1,
                            2L,
                            "test@mail.example",
                            from,
                            to,
                            cc,
                            bcc,
                            replyTo,
                            "test subject test subject test subject test subject",
                            "Thu, 24 Oct 2024 10:34:59  0300",
                            "Thu, 24 Oct 2024 10:34:59  0300",
                            "Thu, 24 Oct 2024 10:34:59  0300",
                            "Thu, 24 Oct 2024 10:34:59  0300",
                            10,
                            flags,
                            "INBOX",
                            true,
                            false,
                            false,
                            false,
                            false,
                            "3",
                            labelIds
                        ),
                        null,
                        listOf(UserLabel(0, "Unread", "")),
                        object : Function1<Long, Unit> {
                            // Receives a Long and discards it, so this callback has no effect.
                            override fun invoke(value: Long) {
                            }
                        },
                        true,
                        false,
                        object : Function1<EnvelopeModel, Unit> {
                            // Receives the envelope and does nothing with it.
                            override fun invoke(envelope: EnvelopeModel) {
                            }
                        },
                        composer,
                        (EnvelopeModel.`$stable` shl 9) or 0x30d86186,
                        258
                    )
                    // Closes the trace section opened before the card, under the same tracing
                    // check.
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Returns the instance already held in lambda_1, not a new lambda.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1
}
