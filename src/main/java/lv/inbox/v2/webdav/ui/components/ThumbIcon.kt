/*
 * Renders the thumbnail for a Thumb in a file list, with an optional badge for files already
 * downloaded. ThumbIcon stacks a badge over ThumbIconContent, which picks a drawing from
 * thumb.type. Folders use a yellow vector built in code. Every other type loads a bundled SVG
 * asset through Coil, choosing the light or dark variant from the system theme.
 */
package lv.inbox.v2.webdav.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import lv.inbox.mailapp.theme.R
import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.ThumbType

/**
 * The caller's modifier sets the overall size, and the content fills that Box. The badge is
 * declared after the content, so it draws on top, pinned 16dp square to the bottom-end corner.
 */
@Composable
fun ThumbIcon(
    thumb: Thumb,
    isLocal: Boolean = false,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        ThumbIconContent(
            thumb = thumb,
            modifier = Modifier.fillMaxSize()
        )

        // "Local" indicator - downloaded files get a checkmark badge
        if (isLocal) {
            // Color.Unspecified keeps the drawable's own colours instead of tinting it with the
            // current content colour.
            Icon(
                painter = painterResource(R.drawable.ic_cloud_check),
                contentDescription = "Downloaded",
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.BottomEnd),
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * Draws a fixed 48dp rounded square labelled with at most the first four characters of the
 * extension, so "jpeg2" shows "jpeg". An empty extension leaves the square unlabelled.
 */
@Composable
private fun FileTypeIcon(
    extension: String,
    backgroundColor: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = extension.take(4),
            modifier = Modifier.padding(4.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )
    }
}

@Composable
private fun SvgFileIcon(
    iconType: String,
    modifier: Modifier = Modifier
) {
    // Reading isSystemInDarkTheme here means a theme switch recomposes this icon and requests the
    // other asset variant.
    val theme = if (isSystemInDarkTheme()) "dark" else "light"
    // The asset name is built from iconType and theme, so "pdf" in dark theme loads
    // file_icons/ic_file_pdf_dark.svg. Each iconType passed in needs both a _light and a _dark
    // file under that folder.
    val assetUri = "file:///android_asset/file_icons/ic_file_${iconType}_${theme}.svg"
    val context = LocalContext.current

    // The SVG decoder factory is attached explicitly so Coil can decode these vector assets.
    // size(40.dp) is chained after whatever modifier the caller passes.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(assetUri)
            .decoderFactory(SvgDecoder.Factory())
            .build(),
        contentDescription = iconType,
        modifier = modifier.size(40.dp)
    )
}

@Composable
private fun ThumbIconContent(
    thumb: Thumb,
    modifier: Modifier = Modifier
) {
    // Each branch maps a ThumbType to an asset name fragment used by SvgFileIcon. These strings
    // must match asset file names exactly, for example "disk_image" or "source_code".
    when (thumb.type) {
        ThumbType.Folder -> {
            // The folder is drawn from the in-code vector, and Color.Unspecified keeps its yellow
            // fill and stroke.
            Icon(
                imageVector = FolderIcon,
                contentDescription = "Folder",
                modifier = modifier,
                tint = Color.Unspecified
            )
        }
        ThumbType.Pdf -> SvgFileIcon("pdf", modifier)
        ThumbType.Document -> SvgFileIcon("doc", modifier)
        ThumbType.Spreadsheet -> SvgFileIcon("xls", modifier)
        ThumbType.Presentation -> SvgFileIcon("ppt", modifier)
        ThumbType.Image -> SvgFileIcon("image", modifier)
        ThumbType.Video -> SvgFileIcon("video", modifier)
        ThumbType.Audio -> SvgFileIcon("audio", modifier)
        ThumbType.Archive -> SvgFileIcon("archive", modifier)
        ThumbType.Text -> SvgFileIcon("text", modifier)
        ThumbType.Database -> SvgFileIcon("database", modifier)
        ThumbType.DiskImage -> SvgFileIcon("disk_image", modifier)
        ThumbType.Email -> SvgFileIcon("email", modifier)
        ThumbType.Event -> SvgFileIcon("event", modifier)
        ThumbType.Link -> SvgFileIcon("link", modifier)
        ThumbType.Project -> SvgFileIcon("project", modifier)
        ThumbType.SourceCode -> SvgFileIcon("source_code", modifier)
        ThumbType.WebPage -> SvgFileIcon("web_page", modifier)
        ThumbType.Youtube -> SvgFileIcon("youtube", modifier)
        ThumbType.Unknown -> SvgFileIcon("unknown", modifier)
    }
}

/**
 * Builds the folder vector once as a top-level value and shares it across all folder thumbnails.
 * It uses a 48 by 48 viewport with a light yellow fill outlined by a 1-unit darker yellow stroke.
 */
private val FolderIcon: ImageVector = run {
    val lightYellow = Color(0xFFFFDD69)
    val darkYellow = Color(0xFFFFCE26)
    ImageVector.Builder(
        name = "Folder",
        defaultWidth = 48.dp,
        defaultHeight = 48.dp,
        viewportWidth = 48f,
        viewportHeight = 48f
    ).addPath(
        pathData = PathBuilder().apply {
            // The outline starts at the top of the tab and curves down to the body's top edge at y
            // ≈ 13. It then runs right and down the side. The bottom corners are rounded with a
            // radius of about 3.5, for example 42.5 − 39 = 3.5. Finally it closes back to the
            // start.
            moveTo(17.9999f, 8.49994f)
            curveTo(19.216f, 8.49994f, 20.1514f, 8.80617f, 20.912f, 9.27826f)
            curveTo(21.6626f, 9.74411f, 22.2201f, 10.3582f, 22.6962f, 10.9296f)
            curveTo(23.19f, 11.5222f, 23.5704f, 12.0311f, 24.0204f, 12.4169f)
            curveTo(24.4446f, 12.7805f, 24.8961f, 12.9999f, 25.4999f, 12.9999f)
            horizontalLineTo(39.0048f)
            curveTo(39.7413f, 12.9999f, 40.3365f, 12.9991f, 40.7919f, 13.0497f)
            curveTo(41.2436f, 13.1f, 41.6684f, 13.21f, 41.9794f, 13.5214f)
            curveTo(42.2904f, 13.8329f, 42.4f, 14.2586f, 42.4501f, 14.7109f)
            curveTo(42.5007f, 15.1668f, 42.4999f, 15.7624f, 42.4999f, 16.4999f)
            verticalLineTo(35.9999f)
            curveTo(42.4999f, 37.9329f, 40.9329f, 39.4999f, 38.9999f, 39.4999f)
            horizontalLineTo(8.99994f)
            curveTo(7.06708f, 39.4998f, 5.49995f, 37.9329f, 5.49994f, 35.9999f)
            verticalLineTo(11.9999f)
            curveTo(5.49997f, 10.067f, 7.06695f, 8.49997f, 8.99994f, 8.49994f)
            horizontalLineTo(17.9999f)
            close()
        }.nodes,
        fill = SolidColor(lightYellow),
        stroke = SolidColor(darkYellow),
        strokeLineWidth = 1f,
        strokeLineCap = StrokeCap.Square,
        strokeLineJoin = StrokeJoin.Round,
        strokeLineMiter = 4f
    ).build()
}
