/*
 * Stand-in for esafirm ImagePicker's Image (com.esafirm.imagepicker.model), which no registry
 * reachable here serves: a picked image's content Uri, and its file path when the picker gave a
 * file (null otherwise).
 */
package com.esafirm.imagepicker.model;

import android.net.Uri;

public class Image {
    private final Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    @Override
    public String toString() {
        return "Image{" + uri + "}";
    }
}
