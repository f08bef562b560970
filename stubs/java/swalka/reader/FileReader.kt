/*
 * Stand-in for swalka's FileReader (swalka.reader), which no registry reachable here serves: reads
 * the framed records of a file from a byte position on. read answers null at the end; a record
 * whose length doesn't fit the file fails with "Invalid record size", one whose bytes don't match
 * their CRC32 (or that was cut short) with "corrupted".
 */
package swalka.reader

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import swalka.Record
import swalka.offset.Position

class FileReader(private val file: File, skipTo: Long) {
    private val size = file.length()
    private var pos = skipTo
    private val input = DataInputStream(BufferedInputStream(FileInputStream(file).apply { channel.position(skipTo) }))

    fun size(): Long = size

    fun read(): ReadResult? {
        if (pos >= size) return null
        val start = pos
        try {
            val length = input.readInt()
            val crc = input.readInt()
            if (length < 0 || start + Record.HEADER_SIZE + length > size) {
                throw IOException("Invalid record size $length at $start in $file")
            }
            val data = ByteArray(length)
            input.readFully(data)
            if (Record.crc(data) != crc) {
                throw IOException("Record at $start in $file is corrupted")
            }
            pos = start + Record.HEADER_SIZE + length
            return ReadResult(Position(pos), data)
        } catch (e: EOFException) {
            throw IOException("Record at $start in $file is corrupted (cut short)", e)
        }
    }

    fun close() {
        input.close()
    }
}
