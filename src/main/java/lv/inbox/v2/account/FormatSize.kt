/*
 * Divides by 1024 per step up to TB and prints one decimal with a US locale, e.g. 1536 gives "1.5
 * KB".
 */
package lv.inbox.v2.account

import java.util.Locale

/** A byte count as "512 B", "1.5 KB", "2.0 GB"... */
fun Long.formatSize(): String {
    if (this < 1024) return "$this B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = this / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}
