package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript

import kotlinx.serialization.Serializable

/** An installed userscript as the userscript sheet lists it. */
data class UserscriptListItem(
        val id: Long,
        val name: String,
        val version: String,
        val description: String,
        val enabled: Boolean,
        val matches: List<String>,
        val sourceUrl: String?,
        val updatedAt: Long
)

/** One line of a userscript's log. */
data class UserscriptLogItem(
        val id: Long,
        val userscriptId: Long,
        val level: String,
        val message: String,
        val pageUrl: String?,
        val createdAt: Long
)

/** What a page needs to run one userscript: its code, header, requires and resources. */
@Serializable
data class UserscriptExecutionPayload(
        val id: Long,
        val name: String,
        val code: String,
        val runAt: String = "document-end",
        val headers: List<UserscriptHeaderEntry> = emptyList(),
        val requires: List<UserscriptRequireEntry> = emptyList(),
        val resources: List<UserscriptResourceEntry> = emptyList(),
        val icons: UserscriptIconSet = UserscriptIconSet()
)
