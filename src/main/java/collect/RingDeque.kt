/*
 * Keeps elements in a circular array, adds only at the front and iterates from the most recently
 * added element. Growing copies them in order into a doubled array that starts at index zero.
 */
package collect

/**
 * A double-ended queue kept in a ring buffer that doubles when full. head is the index of the
 * first element; the others follow it, wrapping at the end of the array.
 */
class RingDeque<E> : Iterable<E> {
    private var elements = arrayOfNulls<Any?>(8)
    private var head = 0
    private var size = 0

    fun addFirst(element: E) {
        // Growing first guarantees a free slot, so the stepped-back head never lands on a live
        // element.
        if (size == elements.size) grow()
        // Steps head back by one, wrapping from 0 to the last slot.
        head = (head - 1 + elements.size) % elements.size
        elements[head] = element
        size++
    }

    fun isEmpty(): Boolean = size == 0

    /**
     * Front to back: the element added first last.
     */
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        private var i = 0

        override fun hasNext(): Boolean = i < size

        @Suppress("UNCHECKED_CAST")
        override fun next(): E {
            if (!hasNext()) throw NoSuchElementException()
            // Example: capacity 8, head 7 and size 2 read slot 7, then slot 0.
            return elements[(head + i++) % elements.size] as E
        }
    }

    // Copies the elements in order to the start of an array twice the size.
    private fun grow() {
        val bigger = arrayOfNulls<Any?>(elements.size * 2)
        for (i in 0 until size) bigger[i] = elements[(head + i) % elements.size]
        elements = bigger
        head = 0
    }
}
