/*
 * Describes a local source file that can be published as a given artifact type, with its names and
 * description; the author list defaults to empty, the version fields to null, the author flag to
 * false and the slot count to zero.
 */
package com.ai.assistance.operit.ui.features.packages.market

import java.io.File

data class LocalPublishableArtifact(
    val type: PublishArtifactType,
    val packageName: String,
    val displayName: String,
    val description: String,
    val author: List<String> = emptyList(),
    val sourceFile: File,
    val hasDeclaredAuthorField: Boolean = false,
    val declaredAuthorSlotCount: Int = 0,
    val inferredVersion: String? = null,
    val apiVersion: String? = null
)
