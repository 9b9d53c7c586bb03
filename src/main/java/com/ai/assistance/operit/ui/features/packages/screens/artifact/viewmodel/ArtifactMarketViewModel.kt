package com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Asset
import com.ai.assistance.operit.ui.features.packages.market.GitHubReleaseCatalog
import com.ai.assistance.operit.ui.features.packages.market.GitHubReleaseRepository
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.sha256Hex
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2NewVersionEntryPatch
import com.ai.assistance.operit.data.api.MarketV2PublishRequest
import com.ai.assistance.operit.data.api.MarketV2Version
import com.ai.assistance.operit.data.api.publishNewVersion
import com.ai.assistance.operit.ui.features.packages.market.LocalPublishableArtifact
import com.ai.assistance.operit.ui.features.packages.market.PublishArtifactType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Orders two version strings by their dot/dash-separated parts, numerically where both parts are
 * numbers ("1.10" after "1.9"), missing parts counting as 0 ("1.0" equals "1.0.0").
 */
fun comparePublishVersions(left: String, right: String): Int {
    val a = left.trim().removePrefix("v").split('.', '-', '+')
    val b = right.trim().removePrefix("v").split('.', '-', '+')
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { "0" }
        val y = b.getOrElse(i) { "0" }
        val xn = x.toLongOrNull()
        val yn = y.toLongOrNull()
        val order = if (xn != null && yn != null) xn.compareTo(yn) else x.compareTo(y)
        if (order != 0) return order
    }
    return 0
}

/**
 * Publishes the user's own package files (scripts and plugin containers) to the market: picks a
 * local file, fills the draft (name, description, version ...), uploads the file as the version's
 * asset, and creates the entry or a new version of an entry (whose version must be newer).
 */
class ArtifactMarketViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MarketStatsApiService.getInstance(application)
    val packageManager: PackageManager = AIToolHandler.getInstance(application).getOrCreatePackageManager()

    /** The kinds this page publishes. */
    var supportedTypes: Set<PublishArtifactType> = PublishArtifactType.entries.toSet()

    private val _artifacts = MutableStateFlow<List<LocalPublishableArtifact>>(emptyList())
    val artifacts: StateFlow<List<LocalPublishableArtifact>> = _artifacts.asStateFlow()
    private val _draft = MutableStateFlow(ArtifactPublishDraft())
    val draft: StateFlow<ArtifactPublishDraft> = _draft.asStateFlow()
    private val _isPublishing = MutableStateFlow(false)
    val isPublishing: StateFlow<Boolean> = _isPublishing.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** A ".toolpkg" container is a package, a ".js" file a script; other files are not published. */
    fun inferArtifactType(isToolPkg: Boolean, fileExtension: String): PublishArtifactType? = when {
        isToolPkg || fileExtension.equals("toolpkg", ignoreCase = true) -> PublishArtifactType.PACKAGE
        fileExtension.equals("js", ignoreCase = true) -> PublishArtifactType.SCRIPT
        else -> null
    }

    suspend fun refreshArtifacts() {
        _artifacts.value = withContext(Dispatchers.IO) { collectPublishableArtifacts() }
    }

    fun updateDraft(change: (ArtifactPublishDraft) -> ArtifactPublishDraft) {
        _draft.value = change(_draft.value)
    }

    /** Takes the file's name, description and version into the draft. */
    fun selectArtifact(artifact: LocalPublishableArtifact) = updateDraft { draft ->
        draft.copy(
            selectedPackageName = artifact.packageName,
            displayName = draft.displayName.ifBlank { artifact.displayName },
            description = draft.description.ifBlank { artifact.description },
            version = artifact.inferredVersion ?: draft.version
        )
    }

    /** Starts a draft for a new version of [entry], its texts taken from the entry. */
    fun startVersion(entry: MarketV2Entry) {
        _draft.value = ArtifactPublishDraft(
            displayName = entry.title,
            description = entry.description,
            detail = entry.detail,
            categoryId = entry.category,
            allowPublicUpdates = entry.allowPublicUpdates,
            version = ""
        )
    }

    /**
     * Publishes the draft: a new entry, or a new version of [editingEntry]. Fails without a chosen
     * file or name, with a blank version, or (new version) when the version is not newer.
     */
    suspend fun publish(editingEntry: MarketV2Entry?): Result<MarketV2Entry> {
        val draft = _draft.value
        val result = runCatching {
            val artifact = _artifacts.value.firstOrNull { it.packageName == draft.selectedPackageName }
                ?: error("Choose a package file to publish")
            require(draft.displayName.isNotBlank()) { "Name is required" }
            require(draft.version.isNotBlank()) { "Version is required" }
            if (editingEntry != null && editingEntry.latestVersion.isNotBlank()) {
                require(publishVersionComparator()(draft.version, editingEntry.latestVersion) > 0) {
                    "Version ${draft.version} is not newer than ${editingEntry.latestVersion}"
                }
            }
            _isPublishing.value = true
            val bytes = withContext(Dispatchers.IO) { artifact.sourceFile.readBytes() }
            val asset = (if (draft.useGitHubReleaseAsset) releaseAsset(draft) else api.uploadAsset(artifact.sourceFile.name, bytes).getOrThrow())
                .copy(sha256 = sha256Hex(bytes))
            val request = MarketV2PublishRequest(
                type = artifact.type.marketType.wireValue,
                title = draft.displayName.trim(),
                description = draft.description.trim(),
                detail = draft.detail.trim(),
                category = draft.categoryId,
                allowPublicUpdates = draft.allowPublicUpdates,
                version = MarketV2Version(
                    draft.version.trim(),
                    minSupportedAppVersion = draft.minSupportedAppVersion.trim(),
                    maxSupportedAppVersion = draft.maxSupportedAppVersion.trim()
                ),
                asset = asset
            )
            if (editingEntry == null) {
                api.publishEntry(request).getOrThrow()
            } else {
                val patch = MarketV2NewVersionEntryPatch(request.title, request.description, request.detail, request.category, request.allowPublicUpdates)
                val response = api.publishNewVersion(editingEntry.id, patch, request).getOrThrow()
                response.item ?: response.entry ?: editingEntry
            }
        }
        _isPublishing.value = false
        result.onSuccess { _draft.value = ArtifactPublishDraft() }.onFailure { _errorMessage.value = it.message }
        return result
    }

    /** The draft's asset taken from the repository's GitHub releases: the chosen tag's asset of the chosen name. */
    private suspend fun releaseAsset(draft: ArtifactPublishDraft): MarketV2Asset {
        val path = draft.githubRepositoryUrl.trim().removeSuffix("/").removeSuffix(".git").split('/').takeLast(2)
        require(path.size == 2 && path.all { it.isNotBlank() }) { "GitHub repository URL is required" }
        val repository = GitHubReleaseRepository(path[0], path[1])
        val catalog = GitHubReleaseCatalog(
            repository,
            GitHubApiService(getApplication()).getReleases(repository.owner, repository.repository).getOrThrow()
        )
        val release = catalog.releases.firstOrNull { it.tag_name == draft.selectedReleaseTag }
            ?: error("Release ${draft.selectedReleaseTag} not found")
        val asset = release.assets.firstOrNull { it.name == draft.selectedReleaseAssetName }
            ?: error("Release asset ${draft.selectedReleaseAssetName} not found")
        return MarketV2Asset(name = asset.name, url = asset.browser_download_url, size = asset.size)
    }
}
