package com.ai.assistance.operit.services.floating

import android.content.Context

/**
 * How the indicator shown while the AI works the screen looks: a rainbow border around the whole
 * screen, or a thin bar along the top. Stored by enum name under "status_indicator_style".
 */
enum class StatusIndicatorStyle {
    FULLSCREEN_RAINBOW,
    TOP_BAR;

    companion object {
        const val PREFS_NAME = "status_indicator_prefs"

        fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /** The stored style; an unknown or missing value gives the fullscreen border. */
        fun read(context: Context): StatusIndicatorStyle =
            prefs(context).getString("status_indicator_style", null)
                ?.let { name -> entries.firstOrNull { it.name == name } } ?: FULLSCREEN_RAINBOW
    }
}
