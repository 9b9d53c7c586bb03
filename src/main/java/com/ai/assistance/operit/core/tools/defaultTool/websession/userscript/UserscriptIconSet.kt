/*
 * Serializable holder of three optional icon strings; fields missing from decoded input become
 * null.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

@Serializable
data class UserscriptIconSet(
    val icon: String? = null,
    val icon64: String? = null,
    val defaultIcon: String? = null
)
