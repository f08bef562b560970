package lv.inbox.v2.settings.ui

import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope

// Renders the layer into an offscreen buffer before drawing it.
private object OffscreenGraphicsLayer : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        // Alpha and blend modes then apply to the layer's flattened content, not to each draw
        // call.
        scope.compositingStrategy = CompositingStrategy.Offscreen
    }
}
