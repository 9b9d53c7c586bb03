/*
 * Wraps floating-window content in a Material 3 theme. A caller can supply its own color scheme
 * and typography; if either is null, it falls back to a built-in light palette or a compact type
 * scale. The two parameters are resolved independently, so passing only a color scheme still gets
 * the default typography, and vice versa.
 */
package com.ai.assistance.operit.ui.floating

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * A null override means "use the built-in value" rather than inheriting from an enclosing
 * MaterialTheme, so an outer theme's colors or fonts do not carry into this subtree.
 */
@Composable
fun FloatingWindowTheme(
    colorScheme: ColorScheme? = null,
    typography: Typography? = null,
    content: @Composable () -> Unit
) {
    // This is rebuilt on every recomposition because it is not remembered. Only seven text styles
    // are set, and any other Typography slot keeps the Material 3 default. Each style leaves its
    // color Unspecified so text takes the surrounding content color. Sizes run from 10 to 14sp,
    // with line heights 4sp larger; for example, bodyMedium is 12sp on 16sp.
    val defaultTypography = Typography(
        titleSmall = TextStyle(
            color = Color.Unspecified,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.5.sp,
            lineHeight = 18.sp
        ),
        bodyLarge = TextStyle(
            color = Color.Unspecified,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.5.sp,
            lineHeight = 18.sp
        ),
        bodyMedium = TextStyle(
            color = Color.Unspecified,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.25.sp,
            lineHeight = 16.sp
        ),
        bodySmall = TextStyle(
            color = Color.Unspecified,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.4.sp,
            lineHeight = 14.sp
        ),
        labelLarge = TextStyle(
            color = Color.Unspecified,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.5.sp,
            lineHeight = 18.sp
        ),
        labelMedium = TextStyle(
            color = Color.Unspecified,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.5.sp,
            lineHeight = 16.sp
        ),
        labelSmall = TextStyle(
            color = Color.Unspecified,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Default,
            letterSpacing = 0.5.sp,
            lineHeight = 14.sp
        )
    )

    // The fallback palette is used only when colorScheme is null. Roles not listed here, such as
    // inverse or scrim colors, take lightColorScheme's own defaults.
    MaterialTheme(
        colorScheme = colorScheme ?: lightColorScheme(
            // 默认浅色配色
            primary = Color(0xFF6650A4),
            onPrimary = Color.White,
            primaryContainer = Color(0xFFEADDFF),
            onPrimaryContainer = Color(0xFF21005E),
            secondary = Color(0xFF625B71),
            onSecondary = Color.White,
            secondaryContainer = Color(0xFFE8DEF8),
            onSecondaryContainer = Color(0xFF1E192B),
            tertiary = Color(0xFF7D5260),
            onTertiary = Color.White,
            tertiaryContainer = Color(0xFFFFD8E4),
            onTertiaryContainer = Color(0xFF370B1E),
            background = Color(0xFFFFFBFE),
            onBackground = Color(0xFF1C1B1F),
            surface = Color(0xFFFFFBFE),
            onSurface = Color(0xFF1C1B1F),
            surfaceVariant = Color(0xFFE7E0EC),
            onSurfaceVariant = Color(0xFF49454F),
            // 错误颜色
            error = Color(0xFFB3261E),
            onError = Color.White,
            errorContainer = Color(0xFFF9DEDC),
            onErrorContainer = Color(0xFF410E0B),
            outline = Color(0xFF79747E)
        ),
        typography = typography ?: defaultTypography,
        content = content
    )
}
