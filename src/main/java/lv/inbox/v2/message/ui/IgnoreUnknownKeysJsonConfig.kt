/*
 * Configures a kotlinx.serialization Json builder so unknown input keys are ignored instead of
 * failing decoding.
 */
package lv.inbox.v2.message.ui

import kotlinx.serialization.json.JsonBuilder

internal object IgnoreUnknownKeysJsonConfig : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        json.ignoreUnknownKeys = true
    }
}
