package lv.inbox.v2.messagelist.util

/**
 * One emission of a loading flow: still loading ([Pending]), a result in data, or an error in
 * message with no data.
 */
open class DataState<out T>(
    val data: T? = null,
    val isLoading: Boolean = false,
    val message: String? = null,
) {
    /** The loading state, emitted before the result; it carries neither data nor message. */
    object Pending : DataState<Nothing>(isLoading = true)

    companion object {
        fun <T> loading(): DataState<T> = Pending

        fun <T> data(message: String? = null, data: T?): DataState<T> =
            DataState(data = data, message = message)

        fun <T> error(message: String): DataState<T> = DataState(message = message)
    }
}
