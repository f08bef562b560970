package lv.inbox.v2.webdav

import javax.inject.Qualifier

/**
 * Qualifier for the WebDAV HttpClient.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class WebDavHttpClient
