/*
 * Percent-encodes a string as UTF-8 form text, so a space becomes "+".
 */
package lv.inbox.v2.message.data

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

fun String.encodeURL(): String = URLEncoder.encode(this, StandardCharsets.UTF_8.name())
