/*
 * Drives the skill market, where each skill is an issue labelled LABEL in REPO_OWNER/REPO_NAME
 * whose body SkillIssueParser builds from a description and a repository URL. The lists live in
 * state flows and are patched locally after publishing, editing or closing, so the screen updates
 * without a reload. Installing imports the repository through SkillRepository and stores the URL
 * in private SharedPreferences, which seeds installedSkillRepoUrls on the next start.
 * installedSkillNames is rebuilt from the local skills after each load and install.
 */
package com.ai.assistance.operit.ui.features.packages.screens.skill.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.api.CreateIssueRequest
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.data.preferences.GitHubAuthPreferences
import com.ai.assistance.operit.data.preferences.GitHubUser
import com.ai.assistance.operit.data.skill.SkillRepository
import com.ai.assistance.operit.ui.features.packages.utils.SkillIssueParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * The skill market, whose entries are issues (label "skill") of the market's skills repository:
 * browse and search them, install one (its repository is downloaded into the local skills),
 * publish a skill, and list or remove (close) the signed-in user's own skills.
 */
class SkillMarketViewModel(application: Application) : AndroidViewModel(application) {
    private val gitHub = GitHubApiService(application)
    private val skillRepository = SkillRepository.getInstance(application)
    /**
     * Holds only the set of repository URLs whose install counted as successful.
     */
    private val prefs = application.getSharedPreferences("skill_market", Context.MODE_PRIVATE)

    /**
     * Read eagerly from the shared GitHub sign-in; it is null until the stored user arrives, so
     * loadUserPublishedSkills treats that time as signed out.
     */
    val currentUser: StateFlow<GitHubUser?> =
        GitHubAuthPreferences.getInstance(application).userInfoFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _skillIssues = MutableStateFlow<List<GitHubIssue>>(emptyList())
    val skillIssues: StateFlow<List<GitHubIssue>> = _skillIssues.asStateFlow()
    private val _userPublishedSkills = MutableStateFlow<List<GitHubIssue>>(emptyList())
    val userPublishedSkills: StateFlow<List<GitHubIssue>> = _userPublishedSkills.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    private val _installingSkills = MutableStateFlow<Set<String>>(emptySet())
    val installingSkills: StateFlow<Set<String>> = _installingSkills.asStateFlow()
    /**
     * Seeded from preferences at construction, and orEmpty covers a null result from getStringSet.
     */
    private val _installedSkillRepoUrls = MutableStateFlow(prefs.getStringSet(KEY_INSTALLED_URLS, emptySet()).orEmpty())
    val installedSkillRepoUrls: StateFlow<Set<String>> = _installedSkillRepoUrls.asStateFlow()
    /**
     * Despite the name, this holds the ids of the local skills.
     */
    private val _installedSkillNames = MutableStateFlow<Set<String>>(emptySet())
    val installedSkillNames: StateFlow<Set<String>> = _installedSkillNames.asStateFlow()
    /**
     * Avatar URLs cached by login, filled by fetchUserAvatar.
     */
    private val _userAvatarUrls = MutableStateFlow<Map<String, String>>(emptyMap())
    val userAvatarUrls: StateFlow<Map<String, String>> = _userAvatarUrls.asStateFlow()

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /** The loaded skills whose title or body holds the search text. */
    fun filteredSkills(issues: List<GitHubIssue>, query: String): List<GitHubIssue> =
        query.trim().let { q ->
            if (q.isEmpty()) issues
            else issues.filter { it.title.contains(q, ignoreCase = true) || it.body.orEmpty().contains(q, ignoreCase = true) }
        }

    suspend fun loadSkills() {
        _isLoading.value = true
        _errorMessage.value = null
        // Requests only issues with LABEL. On failure the previous list stays shown.
        gitHub.getIssues(REPO_OWNER, REPO_NAME, labels = LABEL)
            .onSuccess { _skillIssues.value = it }
            .onFailure { _errorMessage.value = it.message }
        // Runs even when the issue request failed, because installed state comes from the local
        // skills, not the network.
        refreshInstalledSkills()
        _isLoading.value = false
    }

    /** The open skill issues the signed-in user opened. */
    suspend fun loadUserPublishedSkills() {
        // With no signed-in user, the list is cleared and no request is made.
        val login = currentUser.value?.login ?: return run { _userPublishedSkills.value = emptyList() }
        // Repeats the label query and filters by author on the device, so only issues this request
        // returns can appear.
        gitHub.getIssues(REPO_OWNER, REPO_NAME, labels = LABEL)
            .onSuccess { list -> _userPublishedSkills.value = list.filter { it.user?.login == login } }
            .onFailure { _errorMessage.value = it.message }
    }

    /** Opens a skill issue (needs the GitHub sign-in); the market lists it from then on. */
    suspend fun publishSkill(title: String, description: String, repositoryUrl: String): Result<GitHubIssue> {
        // A blank title or repository URL fails before any request, and this failure is returned
        // without setting errorMessage.
        if (title.isBlank() || repositoryUrl.isBlank()) {
            return Result.failure(IllegalArgumentException("Title and repository are required"))
        }
        return gitHub.createIssue(
            REPO_OWNER, REPO_NAME,
            CreateIssueRequest(title.trim(), SkillIssueParser.buildIssueBody(description, repositoryUrl.trim()), listOf(LABEL))
        ).onSuccess {
            // The new issue is appended to both lists so it shows at once. A later loadSkills
            // replaces the list with the server's.
            _skillIssues.value = _skillIssues.value + it
            _userPublishedSkills.value = _userPublishedSkills.value + it
        }.onFailure { _errorMessage.value = it.message }
    }

    /** Edits the user's skill issue (title, description, repository). */
    suspend fun updateSkill(issueNumber: Int, title: String, description: String, repositoryUrl: String): Result<GitHubIssue> =
        gitHub.updateIssue(REPO_OWNER, REPO_NAME, issueNumber, title.trim(), SkillIssueParser.buildIssueBody(description, repositoryUrl.trim()))
            .onSuccess { updated ->
                _userPublishedSkills.value = _userPublishedSkills.value.map { if (it.number == issueNumber) updated else it }
                // The updated issue replaces the one with the same number in both lists at the
                // same position. An issue missing from a list is not added to it.
                _skillIssues.value = _skillIssues.value.map { if (it.number == issueNumber) updated else it }
            }
            .onFailure { _errorMessage.value = it.message }

    /** Closes the user's skill issue, which takes it off the market. */
    suspend fun removeSkillFromMarket(issueNumber: Int) {
        // Closing the issue takes it off the market. On success it is dropped from both local
        // lists.
        gitHub.updateIssue(REPO_OWNER, REPO_NAME, issueNumber, state = "closed")
            .onSuccess {
                _userPublishedSkills.value = _userPublishedSkills.value.filterNot { it.number == issueNumber }
                _skillIssues.value = _skillIssues.value.filterNot { it.number == issueNumber }
            }
            .onFailure { _errorMessage.value = it.message }
    }

    suspend fun fetchUserAvatar(login: String) {
        // Blank logins and logins already cached are skipped. A failed fetch, or a user without an
        // avatar, caches nothing, so a later call tries again.
        if (login.isBlank() || _userAvatarUrls.value.containsKey(login)) return
        gitHub.getUserByLogin(login).onSuccess { user ->
            user.avatarUrl?.let { _userAvatarUrls.value = _userAvatarUrls.value + (login to it) }
        }
    }

    /**
     * Downloads the skill's repository into the local skills; the URL counts as installed when at
     * least one skill came in. Returns the import message.
     */
    suspend fun installSkill(repositoryUrl: String): String {
        // A URL already being imported is ignored with an empty message, so repeated taps start
        // only one import.
        if (repositoryUrl.isBlank() || repositoryUrl in _installingSkills.value) return ""
        _installingSkills.value = _installingSkills.value + repositoryUrl
        try {
            // Skill ids from before the import are kept so the new ones can be found afterwards.
            val before = skillRepository.getSkills().map { it.id }.toSet()
            val message = skillRepository.importSkillFromGitHubRepo(repositoryUrl)
            refreshInstalledSkills()
            // The import counts as successful when new ids appear or the message starts with
            // "Imported". For example, ids {a} before and {a, b} after leave {b}, which counts as
            // installed. Otherwise the message becomes the error.
            if ((_installedSkillNames.value - before).isNotEmpty() || message.startsWith("Imported")) {
                _installedSkillRepoUrls.value = _installedSkillRepoUrls.value + repositoryUrl
                // The whole updated set is written under KEY_INSTALLED_URLS, so installed state
                // survives restarts.
                prefs.edit().putStringSet(KEY_INSTALLED_URLS, _installedSkillRepoUrls.value).apply()
            } else {
                _errorMessage.value = message
            }
            return message
        } finally {
            // Runs even when the import throws, so the URL is no longer marked as installing and
            // can be tried again.
            _installingSkills.value = _installingSkills.value - repositoryUrl
        }
    }

    suspend fun refreshInstalledSkills() {
        // Rebuilt from scratch, so skills removed elsewhere drop out as well.
        _installedSkillNames.value = skillRepository.getSkills().map { it.id }.toSet()
    }

    companion object {
        const val REPO_OWNER = "market"
        const val REPO_NAME = "skills"
        const val LABEL = "skill"
        private const val KEY_INSTALLED_URLS = "installed_repo_urls"
    }
}
