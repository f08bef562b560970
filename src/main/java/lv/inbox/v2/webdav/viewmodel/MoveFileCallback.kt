/*
 * Holds a no-op move callback that ignores its success flag.
 */
package lv.inbox.v2.webdav.viewmodel

internal val MoveFileCallback: (Boolean) -> Unit = {}
