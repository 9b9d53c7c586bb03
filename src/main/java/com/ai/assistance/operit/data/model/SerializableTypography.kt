/*
 * Converts Material 3 typography to and from a plain serializable form, one text style at a time.
 * The two typography-level functions map all fifteen named styles field by field, and each calls
 * the matching per-style function, so a round trip goes Typography to SerializableTypography to
 * Typography. Only size, line height, letter spacing and weight survive the trip.
 */
package com.ai.assistance.operit.data.model

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Converts a Compose Typography to a SerializableTypography
 */
fun Typography.toSerializable(): SerializableTypography {
    // Each style keeps its own slot, so the result has the same fifteen entries as the source.
    return SerializableTypography(
        displayLarge = displayLarge.toSerializable(),
        displayMedium = displayMedium.toSerializable(),
        displaySmall = displaySmall.toSerializable(),
        headlineLarge = headlineLarge.toSerializable(),
        headlineMedium = headlineMedium.toSerializable(),
        headlineSmall = headlineSmall.toSerializable(),
        titleLarge = titleLarge.toSerializable(),
        titleMedium = titleMedium.toSerializable(),
        titleSmall = titleSmall.toSerializable(),
        bodyLarge = bodyLarge.toSerializable(),
        bodyMedium = bodyMedium.toSerializable(),
        bodySmall = bodySmall.toSerializable(),
        labelLarge = labelLarge.toSerializable(),
        labelMedium = labelMedium.toSerializable(),
        labelSmall = labelSmall.toSerializable()
    )
}

/**
 * Converts a Compose TextStyle to a SerializableTextStyle
 */
fun TextStyle.toSerializable(): SerializableTextStyle {
    // Only the numbers are kept, not their units: a 16.sp size becomes 16f, and an em-based value
    // would later be read back as sp. A style with no weight stores 400, the weight of
    // FontWeight.Normal.
    return SerializableTextStyle(
        fontSize = this.fontSize.value,
        lineHeight = this.lineHeight.value,
        letterSpacing = this.letterSpacing.value,
        fontWeight = (this.fontWeight ?: FontWeight.Normal).weight
    )
}

/**
 * Converts a SerializableTypography to a Compose Typography
 */
fun SerializableTypography.toComposeTypography(): Typography {
    return Typography(
        displayLarge = displayLarge.toComposeTextStyle(),
        displayMedium = displayMedium.toComposeTextStyle(),
        displaySmall = displaySmall.toComposeTextStyle(),
        headlineLarge = headlineLarge.toComposeTextStyle(),
        headlineMedium = headlineMedium.toComposeTextStyle(),
        headlineSmall = headlineSmall.toComposeTextStyle(),
        titleLarge = titleLarge.toComposeTextStyle(),
        titleMedium = titleMedium.toComposeTextStyle(),
        titleSmall = titleSmall.toComposeTextStyle(),
        bodyLarge = bodyLarge.toComposeTextStyle(),
        bodyMedium = bodyMedium.toComposeTextStyle(),
        bodySmall = bodySmall.toComposeTextStyle(),
        labelLarge = labelLarge.toComposeTextStyle(),
        labelMedium = labelMedium.toComposeTextStyle(),
        labelSmall = labelSmall.toComposeTextStyle()
    )
}

/**
 * Converts a SerializableTextStyle to a Compose TextStyle
 */
fun SerializableTextStyle.toComposeTextStyle(): TextStyle {
    // Every restored style uses the default font family, and color and other TextStyle settings
    // take TextStyle defaults; a stored weight of 700 gives FontWeight(700), the same as Bold.
    return TextStyle(
        fontSize = this.fontSize.sp,
        lineHeight = this.lineHeight.sp,
        letterSpacing = this.letterSpacing.sp,
        fontWeight = FontWeight(this.fontWeight),
        fontFamily = FontFamily.Default
    )
}
