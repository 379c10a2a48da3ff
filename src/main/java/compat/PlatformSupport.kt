package compat

/**
 * Calls that not every platform level offers. The base versions are the fallbacks for levels
 * without the call.
 */
open class PlatformSupport {
    // Below API 19 Throwable has no suppressed list, so the exception is dropped.
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
    }
}
