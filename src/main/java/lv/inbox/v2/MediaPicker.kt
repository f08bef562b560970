/*
 * Shows a media picker grid whose first cell is a live back-camera preview with a capture button
 * and whose other cells are image thumbnails read from MediaStore. Permission state comes from the
 * PermissionViewModel flows: storage permission turning true loads the gallery, and camera
 * permission turning true binds the preview, while taps without camera permission request it.
 * Thumbnails come from queryUniquePhysicalImages, which filters and deduplicates rows, and a
 * tapped thumbnail hands its content Uri to onImageSelected. getAllImagesFromMediaStore returns
 * every image row without filtering.
 */
package lv.inbox.v2

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.rememberAsyncImagePainter
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Preview(showBackground = true)
@Composable
fun MediaPickerPreview() {

}

/**
 * Returns content Uris for JPEG and PNG images, newest first, keeping only the first row for each
 * (name, size, relative path) key. For example, two rows "IMG_1.jpg", 2048, "DCIM/Camera/" with
 * ids 7 and 9 yield one Uri, for whichever row sorts first.
 */
fun queryUniquePhysicalImages(context: Context): List<Uri> {
    val uris = mutableListOf<Uri>()
    // Name is nullable because getString can return null for that column.
    val seen = mutableSetOf<Triple<String?, Long, String>>() /* name, size, relativePath */

    val projection = arrayOf("_id", "_display_name", "_size", "mime_type", "relative_path", "datetaken")
    val selection = "mime_type IN (?, ?)"
    val selectionArgs = arrayOf("image/jpeg", "image/png")
    // A null or zero datetaken fails the comparison in SQL, so such rows sort by date_added
    // instead.
    val sortOrder = "CASE WHEN datetaken > 0 THEN datetaken ELSE date_added END DESC"
    val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    // A null cursor skips the block, so the result is an empty list.
    context.contentResolver.query(
        queryUri,
        projection,
        selection,
        selectionArgs,
        sortOrder
    )?.use { cursor ->
        val idColumn = cursor.getColumnIndexOrThrow("_id")
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
        // cursor; relative_path exists only from API 29.
        val nameColumn = cursor.getColumnIndexOrThrow("_display_name")
        val sizeColumn = cursor.getColumnIndexOrThrow("_size")
        val pathColumn = cursor.getColumnIndexOrThrow("relative_path")

        while (cursor.moveToNext()) {
            val id = cursor.getLong(idColumn)
            val name = cursor.getString(nameColumn)
            val size = cursor.getLong(sizeColumn)
            // A null path becomes "", so such rows are kept and share one dedup bucket per name
            // and size.
            val path = cursor.getString(pathColumn) ?: ""

            // Skip app-specific storage
            if (path.startsWith("Android/")) continue

            val key = Triple(name, size, path)
            // Because rows arrive newest first, the newest copy of a duplicate wins.
            if (key in seen) continue

            seen.add(key)
            // Appends the row id to the images collection Uri, giving a per-image content Uri.
            val contentUri = ContentUris.withAppendedId(queryUri, id)
            uris.add(contentUri)
        }
    }

    return uris
}

@Composable
fun CameraWithGallery(
    modifier: Modifier = Modifier,
    permissionViewModel: PermissionViewModel,
    onSelfCapture: () -> Unit = {},
    onImageSelected: (Uri) -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val previewView = remember { PreviewView(context) }
    // Held across recompositions; Compose observes changes, so the grid redraws after clear and
    // addAll.
    val images = remember { mutableStateListOf<Uri>() }
    val galleryPermission = permissionViewModel.storagePermissionGranted.collectAsState()
    val cameraPermission = permissionViewModel.cameraPermissionGranted.collectAsState()

    // Reruns whenever the storage permission value changes; when it is false the previous list is
    // left as is.
    LaunchedEffect(key1 = galleryPermission.value) {
        if (galleryPermission.value) {
            val uniqueImages = queryUniquePhysicalImages(context)
            // Clearing first makes a reload replace the list instead of appending duplicates.
            images.clear()
            images.addAll(uniqueImages)
        }
    }

    Column(
        modifier = modifier.background(Color(LocalAppCustomResources.current.lightModeFillSecondary)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyVerticalGrid(
            modifier = Modifier.fillMaxSize(),
            columns = GridCells.Fixed(3)
        ) {
            // Fixed first cell ahead of the thumbnails, so images start at the second grid
            // position.
            item {
                Box(
                    modifier = Modifier
                        .clickable {
                            if (cameraPermission.value) {
                                onSelfCapture()
                            } else {
                                permissionViewModel.requestPermission(listOf(Manifest.permission.CAMERA))
                            }
                        }
                        .padding(8.dp)
                        .size(120.dp)
                        .clip(RoundedCornerShape(8.dp))
                ) {
                    // The factory returns the remembered PreviewView, so the same view and its
                    // surface provider stay in use across recompositions.
                    AndroidView(
                        factory = { previewView },
                        modifier = Modifier.fillMaxSize()
                    )
                    // ProcessCameraProvider.getInstance returns a future, and get() blocks until
                    // the provider is ready. unbindAll drops earlier use cases so a rerun does not
                    // bind a second preview, and binding to lifecycleOwner stops the camera when
                    // that lifecycle stops.
                    LaunchedEffect(key1 = cameraPermission.value) {
                        if (cameraPermission.value) {
                            val cameraProvider =
                                ProcessCameraProvider.getInstance(context).get()
                            val preview = androidx.camera.core.Preview.Builder().build()
                            preview.setSurfaceProvider(previewView.surfaceProvider)
                            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                            cameraProvider.unbindAll()
                            cameraProvider.bindToLifecycle(
                                lifecycleOwner,
                                cameraSelector,
                                preview
                            )
                        }
                    }
                    // Repeats the Box click action so a tap on the icon area behaves the same as a
                    // tap on the preview.
                    IconButton(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(8.dp)
                            .size(120.dp),
                        onClick = {
                            if (cameraPermission.value) {
                                onSelfCapture()
                            } else {
                                permissionViewModel.requestPermission(listOf(Manifest.permission.CAMERA))
                            }
                        },
                    ) {
                        // The tint is black once camera permission is granted and white before
                        // that.
                        Icon(
                            imageVector = Icons.Default.CameraAlt,
                            contentDescription = null,
                            tint = if (permissionViewModel.cameraPermissionGranted.collectAsState().value) Color.Black else Color.White
                        )
                    }
                }
            }
            // One cell per Uri, in query order.
            items(images) { uri ->
                ImageItem(uri, onImageSelected)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * Coil loads the Uri asynchronously, Crop fills the 120dp square, and clipping before clickable
 * keeps the touch ripple inside the rounded corners.
 */
@Composable
fun ImageItem(uri: Uri, onClick: (Uri) -> Unit) {
    val painter = rememberAsyncImagePainter(model = uri)

    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .padding(8.dp)
            .size(120.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick(uri) },
        contentScale = ContentScale.Crop
    )
}

/**
 * Returns a Uri for every image row in the external collection, newest by date_added first, with
 * no MIME filter, path filter or dedup.
 */
fun getAllImagesFromMediaStore(context: Context): List<Uri> {
    val imageUris = mutableListOf<Uri>()
    val contentResolver: ContentResolver = context.contentResolver
    val projection = arrayOf(MediaStore.Images.Media._ID)

    val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
    val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val cursor: Cursor? = contentResolver.query(
        queryUri,
        projection,
        null,
        null,
        sortOrder
    )

    // use closes the cursor after the loop; a null cursor leaves the list empty.
    cursor?.use {
        val idColumnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)

        while (it.moveToNext()) {
            val id = it.getLong(idColumnIndex)
            val imageUri = ContentUris.withAppendedId(queryUri, id)
            imageUris.add(imageUri)
        }
    }
    return imageUris
}
