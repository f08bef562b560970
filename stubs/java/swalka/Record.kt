/*
 * Stand-in for swalka (an append-only record file), which no registry reachable here serves: a
 * record's bytes, and its framing in the file: the length (4 bytes), a CRC32 of the bytes
 * (4 bytes), then the bytes, so that a reader can tell a damaged record.
 */
package swalka

import java.nio.ByteBuffer
import java.util.zip.CRC32

open class Record(val data: ByteArray) {
    fun value(): ByteArray = data

    companion object {
        const val HEADER_SIZE = 8

        @JvmStatic
        fun wrap(data: ByteArray): Record = Record(data)

        @JvmStatic
        fun toByteBuffer(record: Record): ByteBuffer {
            val buffer = ByteBuffer.allocate(HEADER_SIZE + record.data.size)
            buffer.putInt(record.data.size).putInt(crc(record.data)).put(record.data)
            buffer.flip()
            return buffer
        }

        internal fun crc(data: ByteArray): Int = CRC32().apply { update(data) }.value.toInt()
    }
}
