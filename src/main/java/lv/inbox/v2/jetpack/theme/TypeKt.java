/*
 * Builds one shared Material Typography at class load and exposes it through a getter. Only one
 * text style is customized, and all other styles keep their defaults.
 */
package lv.inbox.v2.jetpack.theme;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import org.jetbrains.annotations.NotNull;

public final class TypeKt {
   @NotNull
   public static final Typography Typography;

   @NotNull
   public static final Typography getTypography() {
      return Typography;
   }

   static {
      // Only the tenth Typography argument (body1) is given a style: 16 sp, normal weight, and the
      // default font family. Every other argument here is passed as null, 0L, or a plain number.
      Typography = new Typography(null, null, null, null, null, null, null, null, null, new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.Companion.getNormal(), null, null, FontFamily.Companion.getDefault(), null, 0L, null, null, null, 0L, null, null, null, null, 0L, null, null, null, null, null, 4194265, null), null, null, null, null, 15871, null);
   }
}
