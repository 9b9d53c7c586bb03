/*
 * Serializable artifact whose project id defaults to empty and runtime package to null.
 */
package com.ai.assistance.operit.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MarketV2Artifact(
    val projectId: String = "",
    val runtimePkg: String? = null
)
