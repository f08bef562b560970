/*
 * Turns a message's list of string flags into an Int bitmask and answers yes-or-no questions about
 * that list. Every predicate calls isFlagContains, which runs stringFlagToBitFlag again on the raw
 * list, so callers pass strings and never hold a mask. Matching ignores case, and the ten label
 * flags are accepted with or without a leading dollar sign. The result always carries exactly one
 * of SEEN or UNSEEN. The same object also parses received timestamps into Date, falling back to
 * the current time on failure.
 */
package lv.inbox.v2.messagelist.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Has no instance state; every member lives in the companion object and is used statically.
 */
class Envelope {
    companion object {
        /**
         * Same result as stringFlagToBitFlag under another name.
         */
        fun biFlags(flags: List<String>): Int {
            return stringFlagToBitFlag(flags)
        }

        /**
         * Scans each string once and ORs in the bit of the first branch it matches. Unknown
         * strings are ignored, and repeated strings set the same bit again with no other effect.
         */
        fun stringFlagToBitFlag(stringFlags: List<String>): Int {
            var flags = 0
            for (stringFlag in stringFlags) {
                if (stringFlag.equals(
                        FLAG_SEEN, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_SEEN
                } else if (stringFlag.equals(
                        FLAG_FLAGGED, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_FLAGGED
                } else if (stringFlag.equals(FLAG_ANSWERED, ignoreCase = true)
                ) {
                    flags = flags or BIT_FLAG_ANSWERED
                } else if (stringFlag.equals(
                        FLAG_FORWARDED, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_FORWARDED
                } else if (stringFlag.equals(FLAG_FORWARDED_ON_SEND, ignoreCase = true)
                ) {
                    flags = flags or BIT_FLAG_FORWARDED_ON_SEND
                } else if (stringFlag.equals("\$$FLAG_ONE", ignoreCase = true) || stringFlag.equals(
                        FLAG_ONE, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_ONE
                } else if (stringFlag.equals("\$$FLAG_TWO", ignoreCase = true) || stringFlag.equals(
                        FLAG_TWO, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_TWO
                } else if (stringFlag.equals("\$$FLAG_THREE", ignoreCase = true) || stringFlag.equals(
                        FLAG_THREE, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_THREE
                } else if (stringFlag.equals("\$$FLAG_FOUR", ignoreCase = true) || stringFlag.equals(
                        FLAG_FOUR, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_FOUR
                } else if (stringFlag.equals("\$$FLAG_FIVE", ignoreCase = true) || stringFlag.equals(
                        FLAG_FIVE, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_FIVE
                } else if (stringFlag.equals("\$$FLAG_SIX", ignoreCase = true) || stringFlag.equals(
                        FLAG_SIX, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_SIX
                } else if (stringFlag.equals("\$$FLAG_SEVEN", ignoreCase = true) || stringFlag.equals(
                        FLAG_SEVEN, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_SEVEN
                } else if (stringFlag.equals("\$$FLAG_EIGHT", ignoreCase = true) || stringFlag.equals(
                        FLAG_EIGHT, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_EIGHT
                } else if (stringFlag.equals("\$$FLAG_NINE", ignoreCase = true) || stringFlag.equals(
                        FLAG_NINE, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_NINE
                } else if (stringFlag.equals("\$$FLAG_TEN", ignoreCase = true) || stringFlag.equals(
                        FLAG_TEN, ignoreCase = true
                    )
                ) {
                    flags = flags or BIT_FLAG_TEN
                }
            }
            //If it is not seen, add the unseen flag.
            if (flags and BIT_FLAG_SEEN != BIT_FLAG_SEEN) {
                flags = flags or BIT_FLAG_UNSEEN
            }
            // For example, [] gives 1, ["seen", "LABEL3"] gives 2 or 256 = 258, and ["$label2"]
            // gives 128 or 1 = 129.
            return flags
        }

        /**
         * Returns true only when every bit in flag is present, so a combined mask needs all of its
         * bits and a flag of 0 is always true. The list is parsed again on each call.
         */
        fun isFlagContains(flags: List<String>, flag: Int): Boolean {
            return stringFlagToBitFlag(flags) and flag == flag
        }

        /**
         * True for an empty list or any list without a SEEN entry, because of the default added in
         * stringFlagToBitFlag.
         */
        fun isUnseen(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_UNSEEN)
        }

        fun isImportant(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_FLAGGED)
        }

        /**
         * The pattern has no zone field, so the text is read in the JVM's default time zone. Extra
         * trailing text such as fractional seconds or a zone suffix is left unread, not rejected.
         */
        fun getRecievedDateTimeDateTime(
            recievedDateTime: String
        ): Date {
            return try {
                // Parse the date-time string using SimpleDateFormat
                val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                // Unparseable or blank input yields the current time. A bad timestamp therefore
                // cannot be told apart from a real one that equals now.
                parser.parse(recievedDateTime.trim()) ?: Date()
            } catch (e: Exception) {
                // Handle parsing exception
                Date()
            }
        }

        fun isAnswered(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_ANSWERED)
        }

        /**
         * True if either forwarding bit is set, whether it came from "$Forwarded" or "FORWARDED".
         */
        fun isForward(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_FORWARDED) || isFlagContains(
                flags, BIT_FLAG_FORWARDED_ON_SEND
            )
        }

        /**
         * Returns label numbers in ascending order from 1 to 10, whatever the order of the input.
         * Duplicates collapse, since each label is checked once. Each check parses the list again,
         * so one call parses it ten times.
         */
        fun getLabelsIdList(flags: List<String>): MutableList<Int> {
            val labelsIDList = mutableListOf<Int>()
            if (isONE(flags)) {
                // The number comes from removing the LABEL prefix from the constant, for example
                // "LABEL10" becomes 10.
                labelsIDList.add(FLAG_ONE.replace(LABEL, "").toInt())
            }
            if (isTWO(flags)) {
                labelsIDList.add(FLAG_TWO.replace(LABEL, "").toInt())
            }
            if (isTHREE(flags)) {
                labelsIDList.add(FLAG_THREE.replace(LABEL, "").toInt())
            }
            if (isFOUR(flags)) {
                labelsIDList.add(FLAG_FOUR.replace(LABEL, "").toInt())
            }
            if (isFIVE(flags)) {
                labelsIDList.add(FLAG_FIVE.replace(LABEL, "").toInt())
            }
            if (isSIX(flags)) {
                labelsIDList.add(FLAG_SIX.replace(LABEL, "").toInt())
            }
            if (isSEVEN(flags)) {
                labelsIDList.add(FLAG_SEVEN.replace(LABEL, "").toInt())
            }
            if (isEIGHT(flags)) {
                labelsIDList.add(FLAG_EIGHT.replace(LABEL, "").toInt())
            }
            if (isNINE(flags)) {
                labelsIDList.add(FLAG_NINE.replace(LABEL, "").toInt())
            }
            if (isTEN(flags)) {
                labelsIDList.add(FLAG_TEN.replace(LABEL, "").toInt())
            }
            return labelsIDList
        }

        fun isONE(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_ONE)
        }

        fun isTWO(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_TWO)
        }

        fun isTHREE(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_THREE)
        }

        fun isFOUR(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_FOUR)
        }

        fun isTEN(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_TEN)
        }

        fun isNINE(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_NINE)
        }

        fun isEIGHT(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_EIGHT)
        }

        fun isSEVEN(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_SEVEN)
        }



        fun isFIVE(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_FIVE)
        }

        fun isSIX(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_SIX)
        }

        /**
         * There is one bit per state, from bit 0 to bit 15, so any combination fits in a positive
         * Int.
         */
        const val BIT_FLAG_UNSEEN = 1 shl 0
        const val BIT_FLAG_SEEN = 1 shl 1
        const val BIT_FLAG_FLAGGED = 1 shl 2
        const val BIT_FLAG_ANSWERED = 1 shl 3
        const val BIT_FLAG_FORWARDED = 1 shl 4
        const val BIT_FLAG_FORWARDED_ON_SEND = 1 shl 5
        const val BIT_FLAG_ONE = 1 shl 6
        const val BIT_FLAG_TWO = 1 shl 7
        const val BIT_FLAG_THREE = 1 shl 8
        const val BIT_FLAG_FOUR = 1 shl 9

        const val BIT_FLAG_FIVE = 1 shl 10
        const val BIT_FLAG_SIX = 1 shl 11

        const val BIT_FLAG_SEVEN = 1 shl 12

        const val BIT_FLAG_EIGHT = 1 shl 13

        const val BIT_FLAG_NINE = 1 shl 14

        const val BIT_FLAG_TEN = 1 shl 15

        /**
         * This prefix is removed from a label constant in getLabelsIdList to leave its number.
         */
        const val LABEL = "LABEL"

        // IMAP FLAG
        const val FLAG_SEEN: String = "SEEN"
        const val FLAG_FLAGGED: String = "FLAGGED"
        const val FLAG_ANSWERED: String = "ANSWERED"
        /**
         * The dollar sign is part of the constant itself. This differs from the label constants,
         * where the prefix is optional during matching.
         */
        const val FLAG_FORWARDED: String = "\$Forwarded"
        const val FLAG_FORWARDED_ON_SEND: String = "FORWARDED"
        const val FLAG_ONE: String = "LABEL1"
        const val FLAG_TWO: String = "LABEL2"
        const val FLAG_THREE: String = "LABEL3"
        const val FLAG_FOUR: String = "LABEL4"
        const val FLAG_FIVE: String = "LABEL5"
        const val FLAG_SIX: String = "LABEL6"
        const val FLAG_SEVEN: String = "LABEL7"
        const val FLAG_EIGHT: String = "LABEL8"
        const val FLAG_NINE: String = "LABEL9"
        const val FLAG_TEN: String = "LABEL10"



        /**
         * Maps each flag string to its bit. The keys are the exact constants, so lookups here are
         * case-sensitive and do not accept the dollar-prefixed label forms that
         * stringFlagToBitFlag accepts. UNSEEN has no entry.
         */
        val flagmaps = mutableMapOf(
            FLAG_SEEN to BIT_FLAG_SEEN,
            FLAG_FLAGGED to BIT_FLAG_FLAGGED,
            FLAG_ANSWERED to BIT_FLAG_ANSWERED,
            FLAG_FORWARDED to BIT_FLAG_FORWARDED,
            FLAG_FORWARDED_ON_SEND to BIT_FLAG_FORWARDED_ON_SEND,
            FLAG_ONE to BIT_FLAG_ONE,
            FLAG_TWO to BIT_FLAG_TWO,
            FLAG_THREE to BIT_FLAG_THREE,
            FLAG_FOUR to BIT_FLAG_FOUR,
            FLAG_FIVE to BIT_FLAG_FIVE,
            FLAG_SIX to BIT_FLAG_SIX,
            FLAG_SEVEN to BIT_FLAG_SEVEN,
            FLAG_EIGHT to BIT_FLAG_EIGHT,
            FLAG_NINE to BIT_FLAG_NINE,
            FLAG_TEN to BIT_FLAG_TEN
        )
        /**
         * Reverse of flagmaps, from a single bit to its string. A combined mask or BIT_FLAG_UNSEEN
         * finds no entry.
         */
        val flagbitsToString = mutableMapOf(
            BIT_FLAG_SEEN to FLAG_SEEN,
            BIT_FLAG_FLAGGED to FLAG_FLAGGED,
            BIT_FLAG_ANSWERED to FLAG_ANSWERED,
            BIT_FLAG_FORWARDED to FLAG_FORWARDED,
            BIT_FLAG_FORWARDED_ON_SEND to FLAG_FORWARDED_ON_SEND,
            BIT_FLAG_ONE to FLAG_ONE,
            BIT_FLAG_TWO to FLAG_TWO,
            BIT_FLAG_THREE to FLAG_THREE,
            BIT_FLAG_FOUR to FLAG_FOUR,
            BIT_FLAG_FIVE to FLAG_FIVE,
            BIT_FLAG_SIX to FLAG_SIX,
            BIT_FLAG_SEVEN to FLAG_SEVEN,
            BIT_FLAG_EIGHT to FLAG_EIGHT,
            BIT_FLAG_NINE to FLAG_NINE,
            BIT_FLAG_TEN to FLAG_TEN
        )

        /**
         * Exact inverse of isUnseen for the same list, since stringFlagToBitFlag always sets
         * exactly one of the two bits.
         */
        fun isSeen(flags: List<String>): Boolean {
            return isFlagContains(flags, BIT_FLAG_SEEN)
        }

    }

}
