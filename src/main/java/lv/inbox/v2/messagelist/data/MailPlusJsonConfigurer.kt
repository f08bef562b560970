/*
 * Json builder setting that skips unknown keys instead of failing to decode.
 */
package lv.inbox.v2.messagelist.data

import kotlinx.serialization.json.JsonBuilder

internal val MailPlusJsonConfigurer: JsonBuilder.() -> Unit = { ignoreUnknownKeys = true }
