package util

/**
 * A value that stands for "nothing here", like Unit; used as the value of empty catch blocks.
 */
object UnitValue
