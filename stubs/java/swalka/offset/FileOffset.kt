/*
 * Stand-in for swalka's FileOffset (swalka.offset), which no registry reachable here serves: an
 * Offset kept in its own file (0 while there is none). A commit writes a temporary file and
 * renames it over the old one, so a crash leaves either the old or the new position.
 */
package swalka.offset

import java.io.File

class FileOffset private constructor(private val file: File) : Offset {
    private var position = Position(file.takeIf { it.exists() }?.readText()?.trim()?.toLongOrNull() ?: 0L)

    @Synchronized
    override fun current(): Position = position

    @Synchronized
    override fun commit(position: Position) {
        val tmp = File(file.path + ".tmp")
        tmp.writeText(position.pos.toString())
        if (!tmp.renameTo(file)) {
            file.writeText(position.pos.toString())
            tmp.delete()
        }
        this.position = position
    }

    companion object {
        fun new(file: File): FileOffset = FileOffset(file)
    }
}
