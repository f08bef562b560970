/*
 * Network failure kinds as unchecked exceptions; Ssl and Unknown keep the underlying throwable in
 * causeEx, not as the exception cause.
 */
package lv.inbox.v2.network

sealed class NetworkError: RuntimeException() {
    data class Ssl(
        val causeEx: Throwable,
    ):NetworkError()
    object Timeout :NetworkError()
    object ConnectFailed :NetworkError()
    object NoInternetOrDns :NetworkError()
    data class Unknown(
        val causeEx: Throwable,
    ):NetworkError()
}
