/*
 * Immutable value pairing a package name and its text with an AttachmentPackageKind.
 */
package com.ai.assistance.operit.ui.features.chat.components

private data class AttachmentPackageOption(
    val packageName: String,
    val title: String,
    val description: String,
    val kind: AttachmentPackageKind
)
