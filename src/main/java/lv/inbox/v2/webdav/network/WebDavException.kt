/*
 * A sealed hierarchy of client errors, so callers can match every case. Authentication and
 * AccessDenied are singletons. The classes carry the HTTP code, the network cause or the clashing
 * file name.
 */
package lv.inbox.v2.webdav.network

/**
 * Ошибки WebDAV-клиента.
 */
sealed class WebDavException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    object Authentication : WebDavException("Authentication failed")
    object AccessDenied : WebDavException("Access denied")
    /**
     * Covers any other non-success status, for example 500.
     */
    class Http(val code: Int) : WebDavException("Unexpected HTTP $code")
    class Network(cause: Throwable) : WebDavException(cause.message, cause)
    class FileAlreadyExists(val fileName: String) : WebDavException("File '$fileName' already exists")
}
