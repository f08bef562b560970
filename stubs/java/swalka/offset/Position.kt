/*
 * Stand-in for swalka's read position (swalka.offset), which no registry reachable here serves:
 * a byte position in a record file.
 */
package swalka.offset

data class Position(val pos: Long)
