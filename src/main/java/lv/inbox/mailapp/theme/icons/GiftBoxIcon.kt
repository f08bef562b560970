/*
 * Defines a 40dp gift-box icon as a Compose vector, added to Icons.Filled as an extension
 * property. The getter builds the ImageVector on first access, stores it in the file-private
 * _giftBox field and returns that same instance afterwards. The drawing is one group of five paths
 * painted in order. The box body, a tilted lid and a vertical band are outlined in one shared
 * color. A heart in an accent color comes last: it is filled first and then stroked, so the
 * outline lies over the edge of the fill.
 */
package lv.inbox.mailapp.theme.icons

import androidx.compose.material.icons.Icons
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val Icons.Filled.GiftBox: ImageVector
    get() {
        // Once the vector is built, the cached instance is returned and no new builder is created.
        // Every caller therefore shares one vector.
        if (_giftBox != null) {
            return _giftBox!!
        }
        // The viewport equals the default size (40 x 40), so one path unit is 1dp at the default
        // size. At 80dp, each unit would be 2dp.
        _giftBox =
            ImageVector
                .Builder(
                    name = "GiftBox",
                    defaultWidth = 40.dp,
                    defaultHeight = 40.dp,
                    viewportWidth = 40f,
                    viewportHeight = 40f,
                ).apply {
                    // The group has no transform, so all path coordinates are used directly in
                    // viewport space.
                    group {
                        // The box body is drawn as an outline only (fill = null) spanning x 6.27
                        // to 38.43 and y 16.47 to 39.22. The 1.5-wide stroke is centred on the
                        // path and reaches 0.75 past each edge, so the bottom reaches 39.22 + 0.75
                        // = 39.97, just inside the 40-unit viewport.
                        path(
                            fill = null,
                            fillAlpha = 1f,
                            stroke = SolidColor(Color(0xFF808084)),
                            strokeAlpha = 1f,
                            strokeLineWidth = 1.5f,
                            strokeLineCap = StrokeCap.Round,
                            strokeLineJoin = StrokeJoin.Round,
                            strokeLineMiter = 10f,
                            pathFillType = PathFillType.NonZero,
                        ) {
                            moveTo(36.87f, 39.22f)
                            lineTo(7.83f, 39.22f)
                            // This curve rounds the bottom-left corner, cutting about 1.56 units
                            // off each side of the corner instead of making a sharp join.
                            curveTo(6.97f, 39.22f, 6.27f, 38.52f, 6.27f, 37.66f)
                            lineTo(6.27f, 16.47f)
                            lineTo(38.43f, 16.47f)
                            lineTo(38.43f, 37.66f)
                            curveTo(38.43f, 38.52f, 37.73f, 39.22f, 36.87f, 39.22f)
                            // The path already ends at its start point, so close() only turns the
                            // meeting ends into a joined corner instead of two round caps.
                            close()
                        }
                        // The lid is a quadrilateral tilted up toward the right, running from
                        // (2.3, 16.93) to (35.64, 11.77). It has rounded corners at the lower left
                        // and upper right. Its lower-left corner dips below the body's top edge at
                        // y 16.47.
                        path(
                            fill = null,
                            fillAlpha = 1f,
                            stroke = SolidColor(Color(0xFF808084)),
                            strokeAlpha = 1f,
                            strokeLineWidth = 1.5f,
                            strokeLineCap = StrokeCap.Round,
                            strokeLineJoin = StrokeJoin.Round,
                            strokeLineMiter = 10f,
                            pathFillType = PathFillType.NonZero,
                        ) {
                            moveTo(33.13f, 5.81f)
                            lineTo(2.89f, 10.49f)
                            curveTo(2.04f, 10.62f, 1.45f, 11.42f, 1.58f, 12.28f)
                            lineTo(2.3f, 16.93f)
                            lineTo(35.64f, 11.77f)
                            lineTo(34.92f, 7.12f)
                            curveTo(34.79f, 6.26f, 33.98f, 5.67f, 33.13f, 5.81f)
                            close()
                        }
                        // This is a vertical band between x 12.55 and 32.16. Its top and bottom
                        // lie on the body's own edges, so only its two vertical sides show as new
                        // lines.
                        path(
                            fill = null,
                            fillAlpha = 1f,
                            stroke = SolidColor(Color(0xFF808084)),
                            strokeAlpha = 1f,
                            strokeLineWidth = 1.5f,
                            strokeLineCap = StrokeCap.Round,
                            strokeLineJoin = StrokeJoin.Round,
                            strokeLineMiter = 10f,
                            pathFillType = PathFillType.NonZero,
                        ) {
                            moveTo(32.16f, 16.47f)
                            lineTo(12.55f, 16.47f)
                            lineTo(12.55f, 39.22f)
                            lineTo(32.16f, 39.22f)
                            lineTo(32.16f, 16.47f)
                            close()
                        }
                        // This is the heart fill, with no stroke. It is drawn before the matching
                        // outline below, so that stroke covers the fill's edge.
                        path(
                            fill = SolidColor(Color(0xFFCC0717)),
                            fillAlpha = 1f,
                            stroke = null,
                            strokeAlpha = 1f,
                            strokeLineWidth = 0f,
                            strokeLineCap = StrokeCap.Butt,
                            strokeLineJoin = StrokeJoin.Miter,
                            strokeLineMiter = 4f,
                            pathFillType = PathFillType.NonZero,
                        ) {
                            // The heart's top notch is at (22.42, 25) and its tip is at (22.42,
                            // 32.55). The band's centre is (12.55 + 32.16) / 2 = 22.355, so the
                            // heart sits about in the middle of the band.
                            moveTo(22.42f, 25f)
                            curveTo(21.25f, 23.83f, 19.31f, 22.84f, 18.13f, 24.02f)
                            curveTo(16.96f, 25.19f, 16.96f, 27.09f, 18.13f, 28.26f)
                            curveTo(18.63f, 28.76f, 21.91f, 32.04f, 22.42f, 32.55f)
                            curveTo(22.49f, 32.48f, 21.8f, 33.17f, 26.71f, 28.26f)
                            curveTo(27.88f, 27.09f, 27.88f, 25.19f, 26.71f, 24.02f)
                            curveTo(25.54f, 22.84f, 23.59f, 23.83f, 22.42f, 25f)
                            close()
                        }
                        // This traces the same heart as the fill above, stroked 1.5 wide with
                        // round caps and joins. The heart therefore looks about 0.75 units larger
                        // on every side, with softened corners.
                        path(
                            fill = null,
                            fillAlpha = 1f,
                            stroke = SolidColor(Color(0xFFCC0717)),
                            strokeAlpha = 1f,
                            strokeLineWidth = 1.5f,
                            strokeLineCap = StrokeCap.Round,
                            strokeLineJoin = StrokeJoin.Round,
                            strokeLineMiter = 10f,
                            pathFillType = PathFillType.NonZero,
                        ) {
                            moveTo(22.42f, 25f)
                            curveTo(21.25f, 23.83f, 19.31f, 22.84f, 18.13f, 24.02f)
                            curveTo(16.96f, 25.19f, 16.96f, 27.09f, 18.13f, 28.26f)
                            curveTo(18.63f, 28.76f, 21.91f, 32.04f, 22.42f, 32.55f)
                            curveTo(22.49f, 32.48f, 21.8f, 33.17f, 26.71f, 28.26f)
                            curveTo(27.88f, 27.09f, 27.88f, 25.19f, 26.71f, 24.02f)
                            curveTo(25.54f, 22.84f, 23.59f, 23.83f, 22.42f, 25f)
                            close()
                            // This second subpath is only 0.12 units long. With a round cap of
                            // width 1.5, it draws a round dot about 1.5 units across at the
                            // heart's top notch.
                            moveTo(22.42f, 25f)
                            lineTo(22.42f, 24.88f)
                        }
                    }
                }.build()
        // On the first call, the assignment above always runs before this line, so the value is
        // non-null here.
        return _giftBox!!
    }

/**
 * This field is the cache behind the GiftBox getter. It stays null until the first access builds
 * the vector, and only that getter writes it.
 */
@Suppress("ObjectPropertyName")
private var _giftBox: ImageVector? = null
