/*
 * Defines a fixed theme palette as public static color constants plus one getter per constant.
 * Each constant is built once, during class initialization, by passing a decimal literal to
 * Compose's Color factory. Apart from the first four, the names come in a dark set and a light set
 * listed in the same role order, each role followed by its On-counterpart. Several literals are
 * shared across names, but every field is independent, so editing one constant never changes
 * another that holds the same number.
 */
package lv.inbox.v2.jetpack.theme;

public final class ColorKt {
   /**
    * These are the four constants without a Dark or Light suffix. Every later constant ends in one
    * of the two.
    */
   public static final long Purple200 = androidx.compose.ui.graphics.ColorKt.Color(4290479868L);
   public static final long Purple500 = androidx.compose.ui.graphics.ColorKt.Color(4284612846L);
   public static final long Purple700 = androidx.compose.ui.graphics.ColorKt.Color(4281794739L);
   public static final long Teal200 = androidx.compose.ui.graphics.ColorKt.Color(4278442693L);
   /**
    * The field type is long, the packed form that Color(...) returns here, so comparing two
    * constants with == compares those numbers directly and reading one allocates nothing.
    */
   public static final long PrimaryDark = androidx.compose.ui.graphics.ColorKt.Color(4281114623L);
   public static final long OnPrimaryDark = androidx.compose.ui.graphics.ColorKt.Color(4278202968L);
   public static final long PrimaryContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4278208893L);
   /**
    * Holds the same literal as PrimaryContainerLight, so the dark on-container color equals the
    * light container color. Changing one leaves the other as it is.
    */
   public static final long OnPrimaryContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4291945727L);
   public static final long SecondaryDark = androidx.compose.ui.graphics.ColorKt.Color(4290496475L);
   public static final long OnSecondaryDark = androidx.compose.ui.graphics.ColorKt.Color(4280627520L);
   public static final long SecondaryContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4282075224L);
   /**
    * Same literal as SecondaryContainerLight. The two are separate fields, so they must be kept in
    * step by hand if they should stay equal.
    */
   public static final long OnSecondaryContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4292338679L);
   public static final long TertiaryDark = androidx.compose.ui.graphics.ColorKt.Color(4292329188L);
   public static final long OnTertiaryDark = androidx.compose.ui.graphics.ColorKt.Color(4282067272L);
   public static final long TertiaryContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4283580255L);
   /**
    * Same literal as TertiaryContainerLight, following the pattern already seen for primary and
    * secondary.
    */
   public static final long OnTertiaryContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4294105855L);
   public static final long ErrorDark = androidx.compose.ui.graphics.ColorKt.Color(4294948011L);
   public static final long OnErrorDark = androidx.compose.ui.graphics.ColorKt.Color(4285071365L);
   public static final long ErrorContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4287823882L);
   /**
    * Same literal as ErrorContainerLight, the last of four dark on-container colors that reuse a
    * light container value.
    */
   public static final long OnErrorContainerDark = androidx.compose.ui.graphics.ColorKt.Color(4294957782L);
   public static final long BackgroundDark = androidx.compose.ui.graphics.ColorKt.Color(4279901214L);
   public static final long OnBackgroundDark = androidx.compose.ui.graphics.ColorKt.Color(4293059302L);
   /**
    * Surface and background share one literal in the dark set, and OnBackgroundLight reuses it as
    * well, so this number appears three times in the class.
    */
   public static final long SurfaceDark = androidx.compose.ui.graphics.ColorKt.Color(4279901214L);
   /**
    * OutlineDark, like OutlineLight, has no On-counterpart and shares its literal with no other
    * constant.
    */
   public static final long OutlineDark = androidx.compose.ui.graphics.ColorKt.Color(4287467929L);
   /**
    * Same literal as OnSurfaceVariantLight. This reverses the container pairs above: a dark-set
    * role value reappears as a light-set on-color.
    */
   public static final long SurfaceVariantDark = androidx.compose.ui.graphics.ColorKt.Color(4282599246L);
   public static final long OnSurfaceVariantDark = androidx.compose.ui.graphics.ColorKt.Color(4291020751L);
   /**
    * The light set starts here and repeats the dark set's role order field for field, from
    * PrimaryLight through OnSurfaceVariantLight.
    */
   public static final long PrimaryLight = androidx.compose.ui.graphics.ColorKt.Color(4278215076L);
   /**
    * OnPrimaryLight, OnSecondaryLight, OnTertiaryLight and OnErrorLight all hold this same
    * literal, so the four light on-colors are identical values.
    */
   public static final long OnPrimaryLight = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
   public static final long PrimaryContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4291945727L);
   public static final long OnPrimaryContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4278197558L);
   public static final long SecondaryLight = androidx.compose.ui.graphics.ColorKt.Color(4283654000L);
   public static final long OnSecondaryLight = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
   public static final long SecondaryContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4292338679L);
   public static final long OnSecondaryContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4279245867L);
   public static final long TertiaryLight = androidx.compose.ui.graphics.ColorKt.Color(4285224824L);
   public static final long OnTertiaryLight = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
   public static final long TertiaryContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4294105855L);
   public static final long OnTertiaryContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4280620081L);
   public static final long ErrorLight = androidx.compose.ui.graphics.ColorKt.Color(4290386458L);
   public static final long OnErrorLight = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
   public static final long ErrorContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4294957782L);
   public static final long OnErrorContainerLight = androidx.compose.ui.graphics.ColorKt.Color(4282449922L);
   /**
    * BackgroundLight and SurfaceLight share one literal, mirroring BackgroundDark and SurfaceDark.
    */
   public static final long BackgroundLight = androidx.compose.ui.graphics.ColorKt.Color(4294835455L);
   public static final long OnBackgroundLight = androidx.compose.ui.graphics.ColorKt.Color(4279901214L);
   public static final long SurfaceLight = androidx.compose.ui.graphics.ColorKt.Color(4294835455L);
   public static final long OutlineLight = androidx.compose.ui.graphics.ColorKt.Color(4285757311L);
   public static final long SurfaceVariantLight = androidx.compose.ui.graphics.ColorKt.Color(4292862699L);
   public static final long OnSurfaceVariantLight = androidx.compose.ui.graphics.ColorKt.Color(4282599246L);

   /**
    * Each getter returns its field unchanged. The value is fixed at class initialization, so every
    * call yields the same long, and a caller may read either the public field or the getter.
    */
   public static final long getPurple200() {
      return Purple200;
   }

   public static final long getPurple500() {
      return Purple500;
   }

   public static final long getPurple700() {
      return Purple700;
   }

   public static final long getTeal200() {
      return Teal200;
   }

   /**
    * Getters follow the field order, with dark-set accessors starting here.
    */
   public static final long getPrimaryDark() {
      return PrimaryDark;
   }

   public static final long getOnPrimaryDark() {
      return OnPrimaryDark;
   }

   public static final long getPrimaryContainerDark() {
      return PrimaryContainerDark;
   }

   public static final long getOnPrimaryContainerDark() {
      return OnPrimaryContainerDark;
   }

   public static final long getSecondaryDark() {
      return SecondaryDark;
   }

   public static final long getOnSecondaryDark() {
      return OnSecondaryDark;
   }

   public static final long getSecondaryContainerDark() {
      return SecondaryContainerDark;
   }

   public static final long getOnSecondaryContainerDark() {
      return OnSecondaryContainerDark;
   }

   public static final long getTertiaryDark() {
      return TertiaryDark;
   }

   public static final long getOnTertiaryDark() {
      return OnTertiaryDark;
   }

   public static final long getTertiaryContainerDark() {
      return TertiaryContainerDark;
   }

   public static final long getOnTertiaryContainerDark() {
      return OnTertiaryContainerDark;
   }

   public static final long getErrorDark() {
      return ErrorDark;
   }

   public static final long getOnErrorDark() {
      return OnErrorDark;
   }

   public static final long getErrorContainerDark() {
      return ErrorContainerDark;
   }

   public static final long getOnErrorContainerDark() {
      return OnErrorContainerDark;
   }

   public static final long getBackgroundDark() {
      return BackgroundDark;
   }

   public static final long getOnBackgroundDark() {
      return OnBackgroundDark;
   }

   public static final long getSurfaceDark() {
      return SurfaceDark;
   }

   public static final long getOutlineDark() {
      return OutlineDark;
   }

   public static final long getSurfaceVariantDark() {
      return SurfaceVariantDark;
   }

   public static final long getOnSurfaceVariantDark() {
      return OnSurfaceVariantDark;
   }

   /**
    * First light-set accessor. From here the getters mirror the dark block role for role.
    */
   public static final long getPrimaryLight() {
      return PrimaryLight;
   }

   public static final long getOnPrimaryLight() {
      return OnPrimaryLight;
   }

   public static final long getPrimaryContainerLight() {
      return PrimaryContainerLight;
   }

   public static final long getOnPrimaryContainerLight() {
      return OnPrimaryContainerLight;
   }

   public static final long getSecondaryLight() {
      return SecondaryLight;
   }

   public static final long getOnSecondaryLight() {
      return OnSecondaryLight;
   }

   public static final long getSecondaryContainerLight() {
      return SecondaryContainerLight;
   }

   public static final long getOnSecondaryContainerLight() {
      return OnSecondaryContainerLight;
   }

   public static final long getTertiaryLight() {
      return TertiaryLight;
   }

   public static final long getOnTertiaryLight() {
      return OnTertiaryLight;
   }

   public static final long getTertiaryContainerLight() {
      return TertiaryContainerLight;
   }

   public static final long getOnTertiaryContainerLight() {
      return OnTertiaryContainerLight;
   }

   public static final long getErrorLight() {
      return ErrorLight;
   }

   public static final long getOnErrorLight() {
      return OnErrorLight;
   }

   public static final long getErrorContainerLight() {
      return ErrorContainerLight;
   }

   public static final long getOnErrorContainerLight() {
      return OnErrorContainerLight;
   }

   public static final long getBackgroundLight() {
      return BackgroundLight;
   }

   public static final long getOnBackgroundLight() {
      return OnBackgroundLight;
   }

   public static final long getSurfaceLight() {
      return SurfaceLight;
   }

   public static final long getOutlineLight() {
      return OutlineLight;
   }

   public static final long getSurfaceVariantLight() {
      return SurfaceVariantLight;
   }

   /**
    * Last accessor, closing the one-getter-per-field pattern: the class has 48 fields and 48
    * matching getters.
    */
   public static final long getOnSurfaceVariantLight() {
      return OnSurfaceVariantLight;
   }
}
