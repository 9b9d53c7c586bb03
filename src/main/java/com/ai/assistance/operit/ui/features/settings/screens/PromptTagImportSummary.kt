/*
 * Carries the counts of prompt tags created, updated and skipped by one import.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal data class PromptTagImportSummary(
    val createdCount: Int,
    val updatedCount: Int,
    val skippedCount: Int
)
