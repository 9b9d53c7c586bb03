/*
 * Carries what the version-zero migration produced into its later clean-up step.
 */
package com.ai.assistance.operit.data.preferences

internal data class CharacterCardSchemaMigrationResult(
    val defaultCharacterWasCreated: Boolean,
    val activeCharacterCardId: String
)
