/*
 * Describes one open-source library by name, with optional description, license and website that
 * default to empty.
 */
package com.ai.assistance.operit.ui.features.about.screens

data class OpenSourceLibrary(
    val name: String,
    val description: String = "",
    val license: String = "",
    val website: String = ""
)
