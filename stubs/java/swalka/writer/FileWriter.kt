/*
 * Stand-in for swalka's FileWriter (swalka.writer), which no registry reachable here serves:
 * appends framed records (Record.toByteBuffer) to the end of a file.
 */
package swalka.writer

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

class FileWriter(file: File) {
    private val out = FileOutputStream(file, true)

    fun write(buffer: ByteBuffer) {
        while (buffer.hasRemaining()) {
            out.channel.write(buffer)
        }
    }

    fun flush() {
        out.flush()
        out.fd.sync()
    }

    fun close() {
        out.close()
    }
}
