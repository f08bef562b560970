package lv.inbox.v2.compose.ui

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.shape.GenericShape

/**
 * Converts a bottom bar shape to an animation vector; always yields a zero vector.
 */
internal object AnimatedShapeToVector :
    (GenericShape) -> AnimationVector1D {
    /**
     * Every input maps to 0f, so the animation sees no distance between shapes.
     */
    override operator fun invoke(input: GenericShape): AnimationVector1D = AnimationVector1D(0f)
}
