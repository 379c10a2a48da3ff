/*
 * Abstract no-argument action, with EMPTY as a shared instance that does nothing.
 */
package core

abstract class Callback {
    abstract fun execute()
    companion object {
        val EMPTY: Callback = object : Callback() {
            override fun execute() {}
        }
    }
}
