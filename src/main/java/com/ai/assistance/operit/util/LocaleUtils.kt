package com.ai.assistance.operit.util

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

/** The app's chosen language. */
object LocaleUtils {
    /**
     * [base] set to the language chosen for this app (Android's per-app language), or [base]
     * itself when none is chosen.
     */
    fun getLocalizedContext(base: Context): Context {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return base
        val locales = base.getSystemService(LocaleManager::class.java)?.applicationLocales
        if (locales == null || locales.isEmpty) return base
        val config = Configuration(base.resources.configuration)
        config.setLocales(locales)
        return base.createConfigurationContext(config)
    }
}
