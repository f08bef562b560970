/*
 * Json setup that ignores unknown keys and accepts lenient, non-strict JSON input.
 */
package lv.inbox.v2.messagelist.datasource.server

import kotlinx.serialization.json.JsonBuilder

internal object ImportantSearchJsonConfig : kotlin.Function1<JsonBuilder, Unit> {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.isLenient = true
    }

}
