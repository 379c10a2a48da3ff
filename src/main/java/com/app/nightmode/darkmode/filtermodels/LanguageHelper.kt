/*
 * Applies a language code to the app's resources, or resolves one string in the stored language
 * without changing the caller's context.
 */
package com.app.nightmode.darkmode.filtermodels

import android.content.Context
import android.content.res.Configuration
import ads.PrefsProvider
import java.util.Locale

object LanguageHelper {

    fun changeAppLanguage(context: Context, languageCode: String) {

        // Sets the JVM default locale and changes the context's live configuration in place; any
        // exception, such as one from a bad code, is silently dropped.
        try {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)

            val config = context.resources.configuration
            config.setLocale(locale)

            context.resources.updateConfiguration(
                config,
                context.resources.displayMetrics
            )
        } catch (e: Exception) {

        }
    }

    fun getRealStringFromRes(context: Context, resId: Int): String {
        // Works on a copied configuration, so the given context keeps its own locale.
        val conf = Configuration(context.resources.configuration)
        conf.setLocale(Locale(PrefsProvider.helper.getLanguageCode(context)))
        return context.createConfigurationContext(conf).getText(resId).toString()
    }
}
