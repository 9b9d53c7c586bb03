/*
 * Builds the app's Material 3 colours from stored theme settings and hands a theme-preference
 * snapshot to everything drawn inside the theme. OperitTheme observes stored preferences as a flow
 * and reads them as a map. The map picks light or dark and, optionally, custom primary and
 * secondary colours. The snapshot passed in is provided through LocalThemePreferenceSnapshot.
 * Until the flow first emits, the map is empty, so the system's dark mode and the default colours
 * apply.
 */
package com.ai.assistance.operit.ui.theme

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import androidx.compose.ui.unit.Dp

/** The theme preferences the app's composables read while they draw. */
data class ThemePreferenceSnapshot(
    val navigationDrawerWaterGlass: Boolean = false,
    val navigationDrawerButtonLiquidGlass: Boolean = false,
    val useCustomNavigationDrawerBackgroundColor: Boolean = false,
    val customNavigationDrawerBackgroundColor: Long? = null,
    val useCustomNavigationDrawerAccentColor: Boolean = false,
    val customNavigationDrawerAccentColor: Long? = null
)

/**
 * Static local: composables outside any provider get the all-false, all-null default snapshot, and
 * a new value recomposes the whole provided subtree.
 */
val LocalThemePreferenceSnapshot = staticCompositionLocalOf { ThemePreferenceSnapshot() }

private val LightColors = lightColorScheme(
    primary = Color(0xFF3D5AFE),
    secondary = Color(0xFF00897B)
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF8C9EFF),
    secondary = Color(0xFF4DB6AC)
)

/** The app's theme: Material 3 colours for the system's light or dark mode, and the theme preferences. */
@Composable
fun OperitTheme(
    preferences: ThemePreferenceSnapshot = ThemePreferenceSnapshot(),
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Keyed on the context so the flow is created once, not on every recomposition, which would
    // restart the collection each time.
    val stored = remember(context) { UserPreferencesManager.getInstance(context).observeThemePreferenceSnapshot() }
        .collectAsState(initial = null).value?.values.orEmpty()
    // Only an explicit false for use_system_theme lets theme_mode decide, and then only "dark"
    // gives dark colours; a missing or non-boolean value follows the system.
    val dark = if (stored["use_system_theme"] == false) stored["theme_mode"] == "dark" else isSystemInDarkTheme()
    val base = if (dark) DarkColors else LightColors
    // Custom colours apply only when the stored value is exactly true.
    val custom = stored["use_custom_colors"] == true
    CompositionLocalProvider(LocalThemePreferenceSnapshot provides preferences) {
        // A custom colour replaces the base one only when it is stored as an Int and custom is on;
        // otherwise, for example when it is absent or has another type, the light or dark default
        // stays.
        MaterialTheme(
            colorScheme = base.copy(
                primary = (stored["custom_primary_color"] as? Int)?.takeIf { custom }?.let { Color(it) } ?: base.primary,
                secondary = (stored["custom_secondary_color"] as? Int)?.takeIf { custom }?.let { Color(it) } ?: base.secondary
            ),
            content = content
        )
    }
}

/** Black on light backgrounds, white on dark ones. */
fun getTextColorForBackground(background: Color): Color =
    if (background.luminance() > 0.5f) Color.Black else Color.White

/** The water-glass surface blurs what lies behind it, which needs Android 12. */
fun isWaterGlassSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/** Liquid-glass buttons need Android 13's runtime shaders. */
fun isLiquidGlassSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

/** A translucent surface with a thin light border; does nothing when not [enabled]. */
fun Modifier.waterGlass(
    enabled: Boolean,
    shape: Shape,
    containerColor: Color,
    elevation: Dp,
    borderWidth: Dp,
    borderAlpha: Float
): Modifier {
    // Returning the receiver unchanged keeps the chain intact, so callers can apply this modifier
    // unconditionally.
    if (!enabled) return this
    // Shadow comes before the clip so it is not cut off, the background follows the clipped shape,
    // and the border is drawn last on top; the container colour's own alpha is replaced by 0.72.
    return this
        .shadow(elevation, shape, clip = false)
        .clip(shape)
        .background(containerColor.copy(alpha = 0.72f))
        .border(borderWidth, Color.White.copy(alpha = borderAlpha), shape)
}
