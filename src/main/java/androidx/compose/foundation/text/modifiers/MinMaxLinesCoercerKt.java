/*
 * Holds two fixed sample strings: ten repeated "H" characters, and that same run written twice
 * with a newline between, so the second spans two lines.
 */
package androidx.compose.foundation.text.modifiers;

import kotlin.text.StringsKt__StringsJVMKt;

import org.jetbrains.annotations.NotNull;

public final class MinMaxLinesCoercerKt {
   @NotNull
   public static final String EmptyTextReplacement;
   @NotNull
   public static final String TwoLineTextReplacement;

   static {
      EmptyTextReplacement = StringsKt__StringsJVMKt.repeat("H", 10);
      TwoLineTextReplacement = EmptyTextReplacement + "\n" + EmptyTextReplacement;
   }
}
