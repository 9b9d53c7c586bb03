/*
 * Validates and sends three kinds of repository-based publish request to the market API: a new
 * entry, a new version of an existing entry, and a metadata-only edit. It also keeps form drafts
 * in private SharedPreferences, one set per type. Draft keys are the type's wire value, a dot and
 * the field name, so changing type switches to a different draft set, and clearDraft removes only
 * the current type's keys. The publish calls reduce a successful response to Unit, while the
 * metadata edit returns the updated entry.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2EntryUpdateRequest
import com.ai.assistance.operit.data.api.MarketV2NewVersionEntryPatch
import com.ai.assistance.operit.data.api.MarketV2PublishRequest
import com.ai.assistance.operit.data.api.MarketV2RepoVersion
import com.ai.assistance.operit.data.api.MarketV2Version
import com.ai.assistance.operit.data.api.publishNewVersion
import com.ai.assistance.operit.data.api.updateEntry
import com.ai.assistance.operit.ui.features.packages.market.MarketStatsType

/**
 * Publishes a repository-based (skill / MCP) entry to the market: a new entry, a new version of an
 * entry, or edited entry metadata. The unfinished form is kept as a draft until a publish succeeds.
 */
class RepoMarketPublishViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MarketStatsApiService.getInstance(application)
    private val drafts = application.getSharedPreferences("repo_market_publish_draft", Context.MODE_PRIVATE)

    /** The kind of entry this page publishes. */
    var type: MarketStatsType = MarketStatsType.SKILL

    /**
     * Reads the key "<wireValue>.<field>", so field "title" is read from "<wireValue>.title". A
     * missing key gives an empty string instead of null, so callers can put the value straight
     * into a text field.
     */
    fun draft(field: String): String = drafts.getString("${type.wireValue}.$field", null).orEmpty()

    fun saveDraft(field: String, value: String) {
        // The editor's apply() writes in the background, so saving on every change does not block
        // the caller.
        drafts.edit().putString("${type.wireValue}.$field", value).apply()
    }

    fun clearDraft() {
        val prefix = "${type.wireValue}."
        // The matching keys are collected from drafts.all and removed in one editor. The inner
        // apply is Kotlin's scope function, and the outer apply() commits the batch once.
        drafts.edit().apply { drafts.all.keys.filter { it.startsWith(prefix) }.forEach { remove(it) } }.apply()
    }

    suspend fun publish(
        title: String,
        description: String,
        detail: String,
        repositoryUrl: String,
        productCode: String,
        installConfig: String,
        category: String,
        allowPublicUpdates: Boolean
    ): Result<Unit> {
        // Title and repository URL are the only required fields, and whitespace-only values fail
        // here before any network call.
        if (title.isBlank()) return Result.failure(IllegalArgumentException("Title is required"))
        if (repositoryUrl.isBlank()) return Result.failure(IllegalArgumentException("Repository URL is required"))
        // The trimmed product code serves as both the version and the repository version's product
        // code, while detail and installConfig are sent untrimmed. The final map { } drops the
        // response so callers see only success or failure.
        return api.publishEntry(
            MarketV2PublishRequest(
                type = type.wireValue,
                title = title.trim(),
                description = description.trim(),
                detail = detail,
                category = category.trim(),
                allowPublicUpdates = allowPublicUpdates,
                version = MarketV2Version(productCode.trim()),
                repoVersion = MarketV2RepoVersion(repositoryUrl.trim(), productCode.trim(), installConfig)
            )
        ).map { }
    }

    /**
     * Adds a version to [entry] and applies the edited fields. Without [versionInstallConfigConfirmed]
     * the entry's earlier install config is kept.
     */
    suspend fun publishNewVersion(
        entry: MarketV2Entry,
        title: String,
        description: String,
        detail: String,
        category: String,
        allowPublicUpdates: Boolean,
        versionProductCode: String,
        installConfig: String,
        versionInstallConfigConfirmed: Boolean
    ): Result<Unit> {
        if (versionProductCode.isBlank()) return Result.failure(IllegalArgumentException("Version is required"))
        // When the new config is not confirmed, the existing repository version's install config
        // is reused, or an empty value when the entry has no repository version.
        val config = if (versionInstallConfigConfirmed) installConfig else entry.repoVersion?.installConfig.orEmpty()
        // The repository URL always comes from the existing entry, so a new version keeps the
        // entry's repository. Unlike in publish, the edited metadata is sent untrimmed.
        return api.publishNewVersion(
            entry.id,
            MarketV2NewVersionEntryPatch(title, description, detail, category, allowPublicUpdates),
            MarketV2PublishRequest(
                version = MarketV2Version(versionProductCode.trim()),
                repoVersion = MarketV2RepoVersion(entry.repositoryUrl, versionProductCode.trim(), config)
            )
        ).map { }
    }

    /**
     * Sends only the metadata fields with no version, and returns the entry as the server answers
     * it, so the caller can show the saved state.
     */
    suspend fun updateEntryMetadata(
        entry: MarketV2Entry,
        title: String,
        description: String,
        detail: String,
        category: String,
        allowPublicUpdates: Boolean
    ): Result<MarketV2Entry> =
        api.updateEntry(entry.id, MarketV2EntryUpdateRequest(title, description, detail, category, allowPublicUpdates))
}
