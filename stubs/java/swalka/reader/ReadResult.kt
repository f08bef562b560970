/*
 * Stand-in for swalka's ReadResult (swalka.reader), which no registry reachable here serves: a
 * record read from a file, with the position just after it (where reading goes on, and what a
 * reader commits once the record is handled).
 */
package swalka.reader

import swalka.Record
import swalka.offset.Position

class ReadResult(val offset: Position, data: ByteArray) : Record(data)
