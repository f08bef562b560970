/*
 * Builds one shared Material Shapes value at class load: the first two slots (small, medium) get 4
 * dp rounded corners, and the third (large) gets 0 dp, giving square corners.
 */
package lv.inbox.v2.jetpack.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.Shapes;
import androidx.compose.ui.unit.Dp;

import org.jetbrains.annotations.NotNull;

public final class ShapeKt {
   @NotNull
   public static final Shapes Shapes;

   @NotNull
   public static final Shapes getShapes() {
      return Shapes;
   }

   static {
      // Dp.constructor_impl turns each float into a Dp value before it is passed to
      // RoundedCornerShape.
      Shapes = new Shapes(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl((float)4)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl((float)4)), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl((float)0)));
   }
}
