/*
 * Switches the language used for resources. Locale.setDefault changes the default locale for the
 * whole process, but only code that uses the returned context sees the new resources; the passed
 * context keeps its old configuration.
 */
package com.rentemex.prnews.helper

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    /**
     * Makes language the default locale and returns a context whose resources use it.
     */
    fun setLocale(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // Copies the current configuration so that only the locale differs.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
