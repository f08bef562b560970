/*
 * Holds a top-level constant, 95, emitted in the JVM class MailboxInfoKt.
 */
@file:JvmName("MailboxInfoKt")

package lv.inbox.v2.login.model

const val STORAGE_PERCENT = 95
