package lv.inbox.v2.webdav.network

import android.os.Build
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Кодирует сегмент пути для URL в UTF-8; `+`, полученный из пробела,
 * заменяется на `%20`.
 */
internal object PathSegmentEncoder : (String) -> CharSequence {
    override fun invoke(segment: String): CharSequence {
        // The Charset overload exists only from API 33; older versions use the charset-name form.
        val encoded = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            URLEncoder.encode(segment, StandardCharsets.UTF_8)
        } else {
            @Suppress("DEPRECATION")
            URLEncoder.encode(segment, "UTF-8")
        }
        // Form encoding turns a space into "+", e.g. "a b" becomes "a%20b"; a literal "+" is
        // already "%2B".
        return encoded.replace("+", "%20")
    }
}
