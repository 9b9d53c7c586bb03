/*
 * Backs the MCP market, where each plugin is an issue in REPO_OWNER/REPO_NAME. It holds the GitHub
 * sign-in state, loads issues, and caches each issue's comments and reactions in maps keyed by
 * issue number. It installs the plugin an issue describes through MCPRepository. Busy flags are
 * sets of issue numbers, so several issues can load or install at once. Most calls report failure
 * only through errorMessage, but postComment throws and installMCPFromIssue returns its result.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.api.GitHubComment
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.data.api.GitHubReaction
import com.ai.assistance.operit.data.mcp.InstallResult
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import com.ai.assistance.operit.ui.features.packages.utils.MCPPluginParser
import com.ai.assistance.operit.data.preferences.GitHubAuthPreferences
import com.ai.assistance.operit.data.preferences.GitHubUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The MCP market, whose entries are issues of the market repository: the GitHub sign-in shared by
 * the market pages, the plugin issues, each issue's comments (load, post) and reactions, and
 * installing the plugin an issue describes (from its repository, or its remote endpoint).
 */
class MCPMarketViewModel(application: Application) : AndroidViewModel(application) {
    private val auth = GitHubAuthPreferences.getInstance(application)
    private val gitHub = GitHubApiService(application)

    /**
     * These flows start eagerly, so they mirror the stored sign-in from the moment the view model
     * exists; null and false show until the stored values arrive.
     */
    val currentUser: StateFlow<GitHubUser?> =
        auth.userInfoFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    val isLoggedIn: StateFlow<Boolean> =
        auth.isLoggedInFlow.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Each issue's comments are cached under its number, and reloading one issue replaces only
     * that issue's list.
     */
    private val _issueComments = MutableStateFlow<Map<Int, List<GitHubComment>>>(emptyMap())
    val issueComments: StateFlow<Map<Int, List<GitHubComment>>> = _issueComments.asStateFlow()
    private val _isLoadingComments = MutableStateFlow<Set<Int>>(emptySet())
    val isLoadingComments: StateFlow<Set<Int>> = _isLoadingComments.asStateFlow()
    private val _pluginIssues = MutableStateFlow<List<GitHubIssue>>(emptyList())
    val pluginIssues: StateFlow<List<GitHubIssue>> = _pluginIssues.asStateFlow()
    private val _issueReactions = MutableStateFlow<Map<Int, List<GitHubReaction>>>(emptyMap())
    val issueReactions: StateFlow<Map<Int, List<GitHubReaction>>> = _issueReactions.asStateFlow()
    private val _installingIssues = MutableStateFlow<Set<Int>>(emptySet())
    val installingIssues: StateFlow<Set<Int>> = _installingIssues.asStateFlow()
    private val _installMessages = MutableStateFlow<Map<Int, String>>(emptyMap())
    val installMessages: StateFlow<Map<Int, String>> = _installMessages.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Signs in with GitHub. Stand-in sign-in: instead of sending the user to GitHub's authorization
     * page in a browser, the authorization code is exchanged directly with the (stand-in) GitHub
     * server set in GitHubApiService.baseUrl, then the account is read and the login kept.
     */
    fun initiateGitHubLogin(context: Context) {
        // Starts signIn with the fixed code from the companion object. Nothing is returned, so a
        // failure shows only through errorMessage.
        viewModelScope.launch { signIn(STAND_IN_AUTHORIZATION_CODE) }
    }

    /**
     * The steps must run in this order: the token from the code exchange is needed to read the
     * account, and both are needed to save the sign-in. Any failing step throws out of
     * runCatching, so nothing is saved unless both calls succeeded.
     */
    suspend fun signIn(authorizationCode: String): Result<GitHubUser> = runCatching {
        val token = gitHub.exchangeCodeForToken(CLIENT_ID, authorizationCode).getOrThrow()
        val user = gitHub.getUser(token.access_token).getOrThrow()
        // Expiry and refresh token are stored as the token response gives them.
        auth.saveAuthInfo(token.access_token, token.token_type, user, token.expires_in, token.refresh_token)
        user
    }.onFailure { _errorMessage.value = it.message }

    fun logoutFromGitHub() {
        viewModelScope.launch { auth.logout() }
    }

    suspend fun loadIssueComments(issueNumber: Int) {
        // The issue number is added before the request and removed after either outcome, so a
        // per-issue spinner shows only while that issue's request runs.
        _isLoadingComments.value = _isLoadingComments.value + issueNumber
        gitHub.getIssueComments(REPO_OWNER, REPO_NAME, issueNumber)
            .onSuccess { _issueComments.value = _issueComments.value + (issueNumber to it) }
            .onFailure { _errorMessage.value = it.message }
        _isLoadingComments.value = _isLoadingComments.value - issueNumber
    }

    /** Posts a comment on the issue and adds it to the shown comments; throws when it fails. */
    suspend fun postComment(issueNumber: Int, body: String) {
        // getOrThrow passes a failure to the caller instead of setting errorMessage, so the caller
        // has to catch it.
        val comment = gitHub.createIssueComment(REPO_OWNER, REPO_NAME, issueNumber, body).getOrThrow()
        // Appends to the cached list, or starts a one-item list if the issue's comments were never
        // loaded. For example, two cached comments become three without a reload.
        _issueComments.value = _issueComments.value + (issueNumber to (_issueComments.value[issueNumber].orEmpty() + comment))
    }

    suspend fun loadPluginIssues() {
        // On success the whole list is replaced; on failure the previous list stays shown.
        gitHub.getIssues(REPO_OWNER, REPO_NAME)
            .onSuccess { _pluginIssues.value = it }
            .onFailure { _errorMessage.value = it.message }
    }

    suspend fun loadIssueReactions(issueNumber: Int) {
        gitHub.getIssueReactions(REPO_OWNER, REPO_NAME, issueNumber)
            .onSuccess { _issueReactions.value = _issueReactions.value + (issueNumber to it) }
            .onFailure { _errorMessage.value = it.message }
    }

    suspend fun addReaction(issueNumber: Int, content: String) {
        // The created reaction is appended to the cached list without reloading, the same way
        // postComment adds comments.
        gitHub.createIssueReaction(REPO_OWNER, REPO_NAME, issueNumber, content)
            .onSuccess { _issueReactions.value = _issueReactions.value + (issueNumber to (_issueReactions.value[issueNumber].orEmpty() + it)) }
            .onFailure { _errorMessage.value = it.message }
    }

    /**
     * Installs the MCP plugin the issue describes: a remote endpoint is added as a remote server,
     * a repository is downloaded and unpacked as a local plugin. The result's message is kept per issue.
     */
    suspend fun installMCPFromIssue(issue: GitHubIssue): InstallResult {
        // Parsing runs before the issue is marked as installing, so an exception thrown here
        // leaves no issue marked.
        val info = MCPPluginParser.parsePluginInfo(issue)
        val repository = MCPRepository.getInstance(getApplication())
        // The name comes from the issue title. The author is the issue user's login, or the parsed
        // repository owner when the issue has no user. A blank endpoint becomes null.
        val metadata = MCPLocalServer.PluginMetadata(
            id = MCPPluginParser.pluginId(info),
            name = issue.title,
            description = info.description,
            author = issue.user?.login ?: info.repositoryOwner,
            version = info.version,
            updatedAt = issue.updated_at,
            category = info.category,
            repoUrl = info.repositoryUrl,
            type = if (info.isRemote) "remote" else "local",
            endpoint = info.endpoint.ifBlank { null }
        )
        _installingIssues.value = _installingIssues.value + issue.number
        // The remote case is checked first, so an issue naming both an endpoint and a repository
        // is added as a remote server. Only when it names neither is an error returned without
        // calling the repository.
        val result = when {
            // The cast widens the success value to InstallResult so getOrElse can return an Error.
            // The error carries the exception's message, or its class name when there is none.
            // Success reports the endpoint as its path.
            info.isRemote -> runCatching { repository.addRemoteServer(metadata); InstallResult.Success(info.endpoint) as InstallResult }
                .getOrElse { InstallResult.Error(it.message ?: it.javaClass.simpleName) }
            // The progress callback is empty, so this page shows only the installing flag, not
            // download progress.
            info.repositoryUrl.isNotBlank() -> repository.installFromRepository(metadata) {}
            else -> InstallResult.Error("The issue names no repository or endpoint")
        }
        _installingIssues.value = _installingIssues.value - issue.number
        // A success message is formatted from a string resource with the plugin path, while an
        // error uses the result's own message. Installing the same issue again overwrites its
        // message.
        _installMessages.value = _installMessages.value + (issue.number to when (result) {
            is InstallResult.Success -> getApplication<Application>().getString(com.ai.assistance.operit.R.string.mcp_plugin_installed_to, result.pluginPath)
            is InstallResult.Error -> result.message
        })
        return result
    }

    /**
     * These repository coordinates are shared by every issue, comment and reaction call in this
     * class.
     */
    companion object {
        const val CLIENT_ID = "market-app"
        const val STAND_IN_AUTHORIZATION_CODE = "stand-in-user"
        const val REPO_OWNER = "market"
        const val REPO_NAME = "mcp-plugins"
    }
}
