package lv.inbox.v2.sync.userdata

import android.util.Base64
import java.io.File

/**
 * Rereads the whole file on every access; NO_WRAP omits line breaks.
 */
private val File.asBase64: String
    get() = Base64.encodeToString(readBytes(), Base64.NO_WRAP)
