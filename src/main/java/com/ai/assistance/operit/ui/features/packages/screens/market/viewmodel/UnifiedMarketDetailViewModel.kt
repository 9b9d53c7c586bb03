/*
 * Backs the page of one market entry: it loads the entry and its comments into state flows and
 * sends comments and reactions through the market API. It also installs the entry's asset as a
 * package: installAsset downloads the file and hands it to the package manager, then counts the
 * download and calls refreshInstallState. refreshInstallState compares the asset with the
 * installed packages by name and sha256 to set installState. Failures from the API calls land in
 * errorMessage for the page to show.
 */
package com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.data.api.MarketV2Comment
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.trackDownload
import com.ai.assistance.operit.ui.features.packages.market.LocalArtifactInstallState
import com.ai.assistance.operit.ui.features.packages.market.LocalArtifactInstallStateKind
import com.ai.assistance.operit.ui.features.packages.market.LocalInstalledArtifactSnapshot
import com.ai.assistance.operit.ui.features.packages.market.MarketAppVersionCompatibility
import com.ai.assistance.operit.ui.features.packages.market.MarketAppVersionCompatibilityKind
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.comparePublishVersions
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal fun MarketV2Entry.marketLikeCount(): Int = stats?.likes ?: reactions.sumOf { item ->
    val reaction = item.reaction.ifBlank { item.content }
    if (reaction == "+1" || reaction.equals("like", ignoreCase = true)) item.total.coerceAtLeast(1) else 0
}

/**
 * Lowercase hex of the SHA-256 digest, two digits per byte, so the result is 64 characters.
 */
internal fun sha256Hex(bytes: ByteArray): String =
    java.security.MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/**
 * One market entry's page: the entry with its likes, its comments, posting a comment, reacting, and
 * counting a download of its asset. Posting and reacting need the GitHub sign-in (market session).
 */
class UnifiedMarketDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MarketStatsApiService.getInstance(application)
    private val packageManager = com.ai.assistance.operit.core.tools.AIToolHandler.getInstance(application).getOrCreatePackageManager()
    /**
     * Stays NOT_INSTALLED until refreshInstallState finds the asset among the packages.
     */
    private val _installState = MutableStateFlow(LocalArtifactInstallState(LocalArtifactInstallStateKind.NOT_INSTALLED))
    val installState: StateFlow<LocalArtifactInstallState> = _installState.asStateFlow()

    private val _entry = MutableStateFlow<MarketV2Entry?>(null)
    val entry: StateFlow<MarketV2Entry?> = _entry.asStateFlow()
    private val _comments = MutableStateFlow<List<MarketV2Comment>>(emptyList())
    val comments: StateFlow<List<MarketV2Comment>> = _comments.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _isPostingComment = MutableStateFlow(false)
    val isPostingComment: StateFlow<Boolean> = _isPostingComment.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** Shows [initial] at once (if given), then loads the entry and its comments from the market. */
    suspend fun load(entryId: String, initial: MarketV2Entry? = null) {
        if (initial != null) _entry.value = initial
        _isLoading.value = true
        _errorMessage.value = null
        // The entry and the comments load one after the other; a failed comment load leaves the
        // earlier comments in place and sets no error.
        api.getEntry(entryId).onSuccess { _entry.value = it }.onFailure { _errorMessage.value = it.message }
        api.getComments(entryId).onSuccess { _comments.value = it }
        _isLoading.value = false
    }

    suspend fun postComment(body: String): Result<MarketV2Comment> {
        val current = _entry.value ?: return Result.failure(IllegalStateException("No entry"))
        if (body.isBlank()) return Result.failure(IllegalArgumentException("Comment is empty"))
        _isPostingComment.value = true
        val result = api.postComment(current.id, body.trim())
        // The new comment is appended locally instead of reloading the list.
        result.onSuccess { _comments.value = _comments.value + it }.onFailure { _errorMessage.value = it.message }
        _isPostingComment.value = false
        return result
    }

    suspend fun react(reaction: String = "+1"): Result<MarketV2Entry> {
        val current = _entry.value ?: return Result.failure(IllegalStateException("No entry"))
        // A successful reaction replaces the entry with the one the API returns, so likes() reads
        // the returned counts.
        return api.addReaction(current.id, reaction)
            .onSuccess { _entry.value = it }
            .onFailure { _errorMessage.value = it.message }
    }

    /** Counts one download of the entry's asset on the market; entries without an asset count none. */
    suspend fun recordDownload(): Result<Unit> {
        val assetId = _entry.value?.asset?.id.orEmpty()
        return api.trackDownload(assetId).onFailure { _errorMessage.value = it.message }
    }

    /**
     * Gives 0 while no entry is loaded.
     */
    fun likes(): Int = _entry.value?.marketLikeCount() ?: 0

    /** How the entry's asset stands against the installed packages: by package name (its file name) and sha256. */
    suspend fun refreshInstallState() {
        val entry = _entry.value ?: return
        val asset = entry.asset ?: return
        // The package name is the asset file name without its last extension: "tool.js" gives
        // "tool", and "a.b.zip" gives "a.b".
        val name = asset.name.substringBeforeLast('.')
        _installState.value = withContext(Dispatchers.IO) {
            // Imported packages are checked first and hashed from their source file; a name found
            // only among the available packages counts as built-in and has no hash.
            val imported = packageManager.getPublishablePackageSources().firstOrNull { it.packageName == name }
            val snapshot = when {
                imported != null -> LocalInstalledArtifactSnapshot(name, sha256Hex(File(imported.sourcePath).readBytes()), false)
                name in packageManager.getAvailablePackages() -> LocalInstalledArtifactSnapshot(name, "", true)
                else -> null
            }
            // The checks run in order: a built-in name wins over any hash, and an equal hash (case
            // ignored) wins over the author check. After those, an imported package whose author
            // contains the publisher login counts as the same project.
            val kind = when {
                snapshot == null -> LocalArtifactInstallStateKind.NOT_INSTALLED
                snapshot.isBuiltIn -> LocalArtifactInstallStateKind.BUILT_IN_CONFLICT
                snapshot.sha256.equals(asset.sha256, ignoreCase = true) -> LocalArtifactInstallStateKind.EXACT_INSTALLED
                imported?.author?.contains(entry.publisherLogin()) == true -> LocalArtifactInstallStateKind.SAME_PROJECT_VARIANT_INSTALLED
                else -> LocalArtifactInstallStateKind.NAME_CONFLICT
            }
            LocalArtifactInstallState(kind, snapshot)
        }
    }

    /** Downloads the entry's asset into the app's packages, counts the download and reads the install state again. */
    suspend fun installAsset(): Result<Unit> {
        val asset = _entry.value?.asset ?: return Result.failure(IllegalStateException("No asset"))
        return runCatching {
            withContext(Dispatchers.IO) {
                // Directory parts of the asset name are dropped, and the file is written under the
                // cache directory by that name.
                val file = File(getApplication<Application>().cacheDir, File(asset.name).name)
                URL(asset.url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                packageManager.addPackageFileFromExternalStorage(file.path)
            }
            // recordDownload returns its failure as a Result instead of throwing, so a failed
            // count sets errorMessage but the install still succeeds.
            recordDownload()
            refreshInstallState()
        }.onFailure { _errorMessage.value = it.message }
    }

    /** The entry's latest version's app range against [appVersion]; null when the app fits it. */
    fun appVersionCompatibility(entry: MarketV2Entry, appVersion: String): MarketAppVersionCompatibility? {
        // Picks the last listed version that matches latestVersion; with no match there is nothing
        // to check, and the method returns null.
        val version = entry.versions.lastOrNull { it.version == entry.latestVersion } ?: return null
        // Blank bounds are skipped and the minimum is tested first; for example, minimum "1.2.0"
        // with app "1.1.0", when comparePublishVersions ranks the app below it, gives
        // BELOW_MINIMUM with the minimum as the bound.
        return when {
            version.minSupportedAppVersion.isNotBlank() && comparePublishVersions(appVersion, version.minSupportedAppVersion) < 0 ->
                MarketAppVersionCompatibility(MarketAppVersionCompatibilityKind.BELOW_MINIMUM, appVersion, version.minSupportedAppVersion)
            version.maxSupportedAppVersion.isNotBlank() && comparePublishVersions(appVersion, version.maxSupportedAppVersion) > 0 ->
                MarketAppVersionCompatibility(MarketAppVersionCompatibilityKind.ABOVE_MAXIMUM, appVersion, version.maxSupportedAppVersion)
            else -> null
        }
    }
}
