package lv.inbox.v2.compose.ui

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.shape.GenericShape

/**
 * Converts an animation vector back to a bottom bar shape; the shape's path builder is empty.
 */
private object AnimatedVectorToShape :
    (AnimationVector1D) -> GenericShape {
    /**
     * The input is ignored; every frame yields a new shape with an empty outline.
     */
    override fun invoke(input: AnimationVector1D): GenericShape {
        return GenericShape { _, _ ->
        }
    }
}
