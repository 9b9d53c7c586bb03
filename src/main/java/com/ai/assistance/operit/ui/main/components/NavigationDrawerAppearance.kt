/*
 * Builds the navigation drawer palette from the theme preference snapshot and the Material colour
 * scheme. Each glass flag needs both its preference and device support. A custom accent, when
 * switched on and stored, replaces the accent and row border colours. When a custom background
 * colour is switched on and stored, a second palette is derived from that colour, with text picked
 * for contrast and blended surfaces in place of theme colours. The function reads composition
 * locals and the Material theme, so it can only be called during composition; the data class
 * carries the result.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import com.ai.assistance.operit.ui.theme.LocalThemePreferenceSnapshot
import com.ai.assistance.operit.ui.theme.getTextColorForBackground
import com.ai.assistance.operit.ui.theme.isLiquidGlassSupported
import com.ai.assistance.operit.ui.theme.isWaterGlassSupported

@Composable
fun rememberNavigationDrawerAppearance(): NavigationDrawerAppearance {
    val preferenceSnapshot = LocalThemePreferenceSnapshot.current
    val waterGlassEnabled = preferenceSnapshot.navigationDrawerWaterGlass
    val liquidGlassEnabled = preferenceSnapshot.navigationDrawerButtonLiquidGlass
    val customBackgroundEnabled = preferenceSnapshot.useCustomNavigationDrawerBackgroundColor
    val customBackgroundColor = preferenceSnapshot.customNavigationDrawerBackgroundColor
    val customAccentEnabled = preferenceSnapshot.useCustomNavigationDrawerAccentColor
    val customAccentColor = preferenceSnapshot.customNavigationDrawerAccentColor
    // The preference alone does not turn glass on; the support check must also pass, so
    // unsupported devices keep flat surfaces and buttons.
    val useWaterGlass = waterGlassEnabled && isWaterGlassSupported()
    val useLiquidGlass = liquidGlassEnabled && isLiquidGlassSupported()

    val themePrimary = MaterialTheme.colorScheme.primary
    val themeSecondary = MaterialTheme.colorScheme.primary
    val themeSecondaryFaded = themePrimary.copy(alpha = 0.42f)
    val themeBackground = MaterialTheme.colorScheme.surface
    // The custom accent applies only when the switch is on and a colour is stored; a stored colour
    // with the switch off is ignored.
    val themeAccent = if (customAccentEnabled && customAccentColor != null) {
        Color(customAccentColor)
    } else {
        themePrimary
    }
    val themeQuaternary = if (customAccentEnabled && customAccentColor != null) {
        Color(customAccentColor)
    } else {
        themeSecondary
    }
    val themeSecondaryText = MaterialTheme.colorScheme.onSurfaceVariant
    val themeNeutralSurface = MaterialTheme.colorScheme.surfaceVariant
    val themeSelectedSurface = MaterialTheme.colorScheme.primaryContainer
    val themeTextOnSelected = MaterialTheme.colorScheme.primary
    // Both branches use 0.42 alpha, so a border in the custom accent is as faint as the theme
    // border.
    val themeRowBorder = if (customAccentEnabled && customAccentColor != null) {
        Color(customAccentColor).copy(alpha = 0.42f)
    } else {
        themeSecondaryFaded
    }

    val themedPalette = NavigationDrawerAppearance(
        backgroundColor = themeBackground,
        accentPrimary = themeAccent,
        accentSecondary = themeQuaternary,
        secondaryText = themeSecondaryText,
        neutralSurface = themeNeutralSurface,
        selectedSurface = themeSelectedSurface,
        textOnSelected = themeTextOnSelected,
        rowBorder = themeRowBorder,
        useWaterGlassSurface = useWaterGlass,
        useLiquidGlassButtons = useLiquidGlass
    )

    // Early return: the themed palette is used unless the custom background switch is on and a
    // colour is stored.
    if (!customBackgroundEnabled || customBackgroundColor == null) {
        return themedPalette
    }

    val customBackground = Color(customBackgroundColor)
    // This text colour anchors the colours derived below, so they follow the custom background
    // rather than the theme.
    val textOnCustomBackground = getTextColorForBackground(customBackground)
    // The result is 28% of the way from the text colour to theme primary, so it stays mostly text
    // colour with a tint of the theme.
    val customPrimary = lerp(textOnCustomBackground, MaterialTheme.colorScheme.primary, 0.28f)
    // The neutral surface is the background moved 8% toward the text colour, so it stands out
    // slightly from the background.
    val customNeutralSurface = lerp(customBackground, textOnCustomBackground, 0.08f)
    // Backgrounds with luminance above 0.5 get a 14% tint and darker ones 24%. Compositing over
    // the background gives an opaque colour, from which the row text colour is then picked.
    val customSelectedSurface = if (customBackground.luminance() > 0.5f) {
        customPrimary.copy(alpha = 0.14f).compositeOver(customBackground)
    } else {
        customPrimary.copy(alpha = 0.24f).compositeOver(customBackground)
    }
    // Row text is picked again from the blended surface because the tint can change the contrast
    // against the plain background.
    val selectedRowTextColor = getTextColorForBackground(customSelectedSurface)
    val customAccentPrimary = if (customAccentEnabled && customAccentColor != null) {
        Color(customAccentColor)
    } else {
        customPrimary
    }
    val customAccentSecondary = if (customAccentEnabled && customAccentColor != null) {
        Color(customAccentColor)
    } else {
        customPrimary
    }
    val customRowBorder = if (customAccentEnabled && customAccentColor != null) {
        Color(customAccentColor).copy(alpha = 0.42f)
    } else {
        customPrimary.copy(alpha = 0.42f)
    }

    return NavigationDrawerAppearance(
        backgroundColor = customBackground,
        accentPrimary = customAccentPrimary,
        accentSecondary = customAccentSecondary,
        secondaryText = textOnCustomBackground.copy(alpha = 0.76f),
        neutralSurface = customNeutralSurface,
        selectedSurface = customSelectedSurface,
        textOnSelected = selectedRowTextColor,
        rowBorder = customRowBorder,
        useWaterGlassSurface = useWaterGlass,
        useLiquidGlassButtons = useLiquidGlass
    )
}

/** Colours and glass effects of the navigation drawer and the tablet sidebar. */
data class NavigationDrawerAppearance(
    val backgroundColor: Color,
    val accentPrimary: Color,
    val accentSecondary: Color,
    val secondaryText: Color,
    val neutralSurface: Color,
    val selectedSurface: Color,
    val textOnSelected: Color,
    val rowBorder: Color,
    val useWaterGlassSurface: Boolean,
    val useLiquidGlassButtons: Boolean
)
