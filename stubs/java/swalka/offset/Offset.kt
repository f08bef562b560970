/*
 * Stand-in for swalka's Offset (swalka.offset), which no registry reachable here serves: the
 * committed read position of a record file. transaction commits the position that its block
 * answers.
 */
package swalka.offset

interface Offset {
    fun current(): Position

    fun commit(position: Position)

    fun transaction(block: () -> Long) {
        commit(Position(block()))
    }
}
