/*
 * Stand-in for swalka's ReaderIterator (swalka.reader), which no registry reachable here serves:
 * the records of a FileReader as an Iterator; the reader is closed at the end.
 */
package swalka.reader

class ReaderIterator(private val reader: FileReader) : Iterator<ReadResult> {
    private var next: ReadResult? = null
    private var done = false

    override fun hasNext(): Boolean {
        if (next == null && !done) {
            next = reader.read()
            if (next == null) {
                done = true
                reader.close()
            }
        }
        return next != null
    }

    override fun next(): ReadResult {
        if (!hasNext()) throw NoSuchElementException()
        return next!!.also { next = null }
    }
}
