package lv.inbox.v2.compose.ui

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.spring
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable

/**
 * Transition spec for the bottom bar's animated shape: a spring with default parameters.
 *
 * @return SpringSpec used for the bottom bar shape animation.
 */
@Composable
private fun Transition.Segment<Float>.bottomBarSpringSpec(): SpringSpec<GenericShape> =
    spring()
