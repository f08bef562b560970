package lv.inbox.v2.compose.data

import lv.inbox.mailapp.R

/**
 * Enum class containing all possible compose actions. Used for
 * identification of given message action
 */
enum class ComposeAction(
  val action: Int,
  val resourceName: Int
) {
  /**
   * A resourceName of -1 marks actions that have no string resource.
   */
  NEW_MESSAGE(0, -1),
  REPLY(1, R.string.reply_message),
  REPLY_ALL(2, R.string.reply_all),
  FORWARD(3, R.string.forwared_message),
  CONTINUE_FROM_DRAFT(4, -1),
  DRAFT(5, R.string.drafts),
  SEND_TO(6, -1),
  SHARE(7, -1);
}
