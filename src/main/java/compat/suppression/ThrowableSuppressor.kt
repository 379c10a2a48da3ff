/*
 * Adds a suppressed exception through Throwable.addSuppressed when the Android API level allows
 * it, and otherwise defers to PlatformSupport.
 */
package compat.suppression

import compat.PlatformSupport

public abstract class ThrowableSuppressor : PlatformSupport() {
    private fun isApiAtLeast(api: Int): Boolean {
        val sdkInt = SdkIntHolder.SDK_INT
        // An unreadable SDK level, such as when running off Android, counts as new enough.
        return sdkInt == null || sdkInt >= api
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Android has had Throwable.addSuppressed since API 19.
        if (isApiAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // SDK level read reflectively; null when it cannot be read or is not positive.
    private object SdkIntHolder {
        val SDK_INT: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
