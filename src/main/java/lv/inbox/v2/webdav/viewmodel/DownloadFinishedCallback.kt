/*
 * Holds a no-op download completion callback that ignores its success flag.
 */
package lv.inbox.v2.webdav.viewmodel

internal val DownloadFinishedCallback: (Boolean) -> Unit = {}
