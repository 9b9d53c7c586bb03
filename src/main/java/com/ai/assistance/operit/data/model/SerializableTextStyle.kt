package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** Serialisable form of a Compose TextStyle: sizes in sp, weight as 100..900. */
@Serializable
data class SerializableTextStyle(
    val fontSize: Float,
    val lineHeight: Float,
    val letterSpacing: Float,
    val fontWeight: Int
)

/** Serialisable form of the fifteen Material 3 typography slots. */
@Serializable
data class SerializableTypography(
    val displayLarge: SerializableTextStyle,
    val displayMedium: SerializableTextStyle,
    val displaySmall: SerializableTextStyle,
    val headlineLarge: SerializableTextStyle,
    val headlineMedium: SerializableTextStyle,
    val headlineSmall: SerializableTextStyle,
    val titleLarge: SerializableTextStyle,
    val titleMedium: SerializableTextStyle,
    val titleSmall: SerializableTextStyle,
    val bodyLarge: SerializableTextStyle,
    val bodyMedium: SerializableTextStyle,
    val bodySmall: SerializableTextStyle,
    val labelLarge: SerializableTextStyle,
    val labelMedium: SerializableTextStyle,
    val labelSmall: SerializableTextStyle
)
