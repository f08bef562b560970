/*
 * A stateless callback whose invoke does nothing. ContactPrviderChooserLambda1 passes it to
 * ContactItem.
 */
package lv.inbox.v2.welcome.ui

import kotlin.jvm.functions.Function0

internal object ContactPrviderChooserEmptyClick : Function0<Unit> {
    override fun invoke() {}
}
