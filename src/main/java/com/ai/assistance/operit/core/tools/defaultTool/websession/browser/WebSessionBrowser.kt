/*
 * Runs an in-app browser session for a Compose screen. Each tab wraps its own WebView. Tabs,
 * history, bookmarks, pending dialogs, install offers and notices are Compose state that the
 * screen reads and the Callbacks overrides change. WebView callbacks update each Tab's URL, title,
 * progress and back/forward flags, record finished pages in global history and inject the
 * userscripts the repository returns for the URL. History and bookmarks are loaded from a JSON
 * file at construction and saved after each change. Userscript fetches run in a main-thread scope
 * that destroy cancels, and bridge menu registrations are posted back to the main thread.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import com.ai.assistance.operit.core.tools.defaultTool.websession.keepUnreadableCopy
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptExecutionPayload
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage.UserscriptRepository
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * The web session: its tabs (one WebView each), global history, bookmarks, downloads and
 * userscripts. It implements the host's [WebSessionBrowserHost.Callbacks]; the browser screen shows
 * its state. [onExit] is called with true to minimize and false to close the browser.
 */
class WebSessionBrowser(
        private val context: Context,
        private val onExit: (minimize: Boolean) -> Unit = {}
) : WebSessionBrowserHost.Callbacks {
    companion object {
        private const val TAG = "WebSessionBrowser"
        const val HOME_URL = "about:blank"
        /** Search address typed text goes to (setting "search_url"); the query is appended. */
        const val DEFAULT_SEARCH_URL = "http://localhost:8090/search?q="
        private const val DESKTOP_USER_AGENT =
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"
        /**
         * Upper bound on global history; after each finished page, the oldest entries beyond it
         * are dropped.
         */
        private const val MAX_HISTORY = 500
        /**
         * Links with any other scheme, such as intent: or mailto:, are not loaded in the tab but
         * queued as external-open requests for the user to confirm.
         */
        private val WEB_SCHEMES = setOf("http", "https", "about", "data", "javascript", "file", "blob")
    }

    // Every field is Compose state, so the screen recomposes as WebView callbacks update it.
    class Tab(val id: String, val webView: WebView) {
        var url by mutableStateOf("")
        var title by mutableStateOf("")
        var loading by mutableStateOf(false)
        var progress by mutableStateOf(0)
        var canGoBack by mutableStateOf(false)
        var canGoForward by mutableStateOf(false)
        /** Menu commands the page's userscripts registered: menu id to title. */
        val menuCommands = mutableStateListOf<Pair<String, String>>()
    }

    data class ExternalOpenRequest(val id: String, val url: String)
    // Holds the page's JsResult; the page's alert, confirm or prompt stays blocked until
    // onHandlePendingDialog or a newer dialog answers it. defaultValue is null for alert and
    // confirm and non-null for prompt.
    class PendingDialog(val message: String, val defaultValue: String?, val result: JsResult)
    data class PendingUserscriptInstall(val name: String, val version: String, val code: String, val sourceUrl: String?)

    // Shape of the store file; the defaults let a file that lacks either list still decode.
    @Serializable
    private data class Saved(val history: List<WebSessionHistoryEntry> = emptyList(), val bookmarks: List<WebSessionBookmark> = emptyList())

    val host = WebSessionBrowserHost(this)
    val tabs = mutableStateListOf<Tab>()
    // Null when there are no tabs; currentTab looks the id up in tabs on each read, so it is null
    // if the id matches no tab.
    var currentTabId by mutableStateOf<String?>(null)
        private set
    val currentTab: Tab? get() = tabs.firstOrNull { it.id == currentTabId }
    var desktopMode by mutableStateOf(false)
        private set
    val history = mutableStateListOf<WebSessionHistoryEntry>()
    val bookmarks = mutableStateListOf<WebSessionBookmark>()
    val externalOpenRequests = mutableStateListOf<ExternalOpenRequest>()
    var pendingDialog by mutableStateOf<PendingDialog?>(null)
        private set
    var pendingUserscriptInstall by mutableStateOf<PendingUserscriptInstall?>(null)
        private set
    var userscriptsOpen by mutableStateOf(false)
    /** Set by [onImportUserscript]; the screen opens a file picker and passes the text to [offerUserscript]. */
    var importRequested by mutableStateOf(false)
    /** A short notice for the user (shown once by the screen, then cleared). */
    var message by mutableStateOf<String?>(null)

    val userscripts = UserscriptRepository(context)
    val downloads = WebSessionDownloadManager(File(context.filesDir, "web_downloads"))
    private val httpClient = OkHttpClient()
    // Main.immediate keeps state writes on the main thread and runs at once when already there;
    // SupervisorJob keeps one failed fetch from cancelling the others.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // JavascriptInterface methods are called on a WebView background thread, so bridge changes to
    // UI state are posted here.
    private val mainHandler = Handler(Looper.getMainLooper())
    // ignoreUnknownKeys lets a store file with fields that Saved doesn't declare still load.
    private val json = Json { ignoreUnknownKeys = true }
    private val storeFile = File(context.filesDir, "web_session/browser.json")

    init {
        // A missing file also fails readText, but keepUnreadableCopy does nothing then because the
        // path is not a file. A present but undecodable file is copied aside before the next save
        // overwrites it. In both cases the session starts empty.
        runCatching { json.decodeFromString(Saved.serializer(), storeFile.readText()) }
                .onFailure { storeFile.keepUnreadableCopy() }
                .getOrNull()?.let {
            history.addAll(it.history)
            bookmarks.addAll(it.bookmarks)
        }
    }

    private fun save() {
        // Writes synchronously on the calling thread, creating the web_session folder first.
        storeFile.parentFile?.mkdirs()
        storeFile.writeText(json.encodeToString(Saved.serializer(), Saved(history.toList(), bookmarks.toList())))
    }

    /** The current tab's back/forward list. */
    fun sessionHistory(): List<WebSessionSessionHistoryItem> {
        // Without a tab the list is empty. Each entry's index is its position in the WebView's
        // list, which onSelectSessionHistory takes back, and a missing title falls back to the
        // URL.
        val list = currentTab?.webView?.copyBackForwardList() ?: return emptyList()
        return (0 until list.size).map { i ->
            val item = list.getItemAtIndex(i)
            WebSessionSessionHistoryItem(i, item.url, item.title ?: item.url, i == list.currentIndex)
        }
    }

    fun isBookmarked(url: String) = bookmarks.any { it.url == url }

    /** Opens [url] in a new tab (or the current one when it is still empty). */
    fun open(url: String) {
        // The current tab is reused only while it shows nothing or HOME_URL, such as a tab just
        // made by onNewTab.
        val tab = currentTab?.takeIf { it.url.isEmpty() || it.url == HOME_URL } ?: newTab()
        load(tab, url)
    }

    fun destroy() {
        // Destroys each WebView and cancels the scope, so running userscript fetches stop.
        tabs.forEach { it.webView.destroy() }
        tabs.clear()
        scope.cancel()
    }

    private fun load(tab: Tab, url: String) {
        // The address shows before the load starts; sync then replaces it with the WebView's own
        // URL, but only when that is non-null.
        tab.url = url
        tab.webView.loadUrl(url)
        sync(tab)
    }

    private fun sync(tab: Tab) {
        tab.webView.url?.let { tab.url = it }
        tab.canGoBack = tab.webView.canGoBack()
        tab.canGoForward = tab.webView.canGoForward()
    }

    /** A typed address: a URL as is, a host name with https://, other text as a search. */
    private fun toUrl(input: String): String {
        val text = input.trim()
        return when {
            Regex("^(localhost|[a-zA-Z][a-zA-Z0-9-]*(\\.[a-zA-Z0-9-]+)+):[0-9]{1,5}(/.*)?$").matches(text) && !text.contains(' ') -> "https://$text"
            Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(text) && !text.contains(' ') -> text
            !text.contains(' ') && (text.contains('.') || text.startsWith("localhost")) -> "https://$text"
            else -> (context.getSharedPreferences("web_session", Context.MODE_PRIVATE).getString("search_url", null) ?: DEFAULT_SEARCH_URL) + java.net.URLEncoder.encode(text, "UTF-8")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun newTab(): Tab {
        // Settings, clients and the bridge are all attached before the tab's first load.
        val webView = WebView(context)
        val tab = Tab(UUID.randomUUID().toString(), webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // New tabs follow the current desktopMode.
        applyDesktopMode(webView)
        // The name OperitUserscript must match the object the wrapped script calls.
        webView.addJavascriptInterface(UserscriptBridge(tab), "OperitUserscript")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Returning false lets the WebView load the link in this tab; returning true stops
                // the load after queuing the request.
                if (request.url.scheme?.lowercase() in WEB_SCHEMES) return false
                externalOpenRequests.add(ExternalOpenRequest(UUID.randomUUID().toString(), url))
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                tab.url = url
                tab.loading = true
                // Menu commands point at functions on the old page, so they are cleared whenever a
                // new page starts.
                tab.menuCommands.clear()
                sync(tab)
            }

            override fun onPageFinished(view: WebView, url: String) {
                tab.loading = false
                tab.url = url
                tab.title = view.title?.takeIf { it.isNotBlank() } ?: url
                sync(tab)
                // HOME_URL is never recorded. An older entry for the same URL is removed, so each
                // URL appears once, newest first; e.g. revisiting the page at position 40 moves it
                // to 0.
                if (url != HOME_URL) {
                    history.removeAll { it.url == url }
                    history.add(0, WebSessionHistoryEntry(url, tab.title, System.currentTimeMillis()))
                    while (history.size > MAX_HISTORY) history.removeAt(history.lastIndex)
                    save()
                }
                // Called on every finished page; injectUserscripts itself skips pages that are not
                // http.
                injectUserscripts(view, url)
            }

            // Keeps the URL and back/forward flags current whenever the WebView updates its
            // visited history.
            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) = sync(tab)
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                tab.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // Blank titles are ignored, so the URL fallback from onPageFinished stays.
                if (!title.isNullOrBlank()) tab.title = title
            }

            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean = ask(message, null, result)
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean = ask(message, null, result)
            // An empty default marks the dialog as a prompt, since alert and confirm pass null.
            override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean =
                    ask(message, defaultValue.orEmpty(), result)
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            val record = downloads.enqueue(url, userAgent, contentDisposition, mimeType)
            message = record.fileName
        }
        tabs.add(tab)
        // The new tab becomes current.
        currentTabId = tab.id
        return tab
    }

    private fun ask(message: String, defaultValue: String?, result: JsResult): Boolean {
        // Only one dialog is kept: an unanswered earlier one is cancelled so its page is not left
        // waiting. Returning true tells the WebView that the app shows the dialog.
        pendingDialog?.result?.cancel()
        pendingDialog = PendingDialog(message, defaultValue, result)
        return true
    }

    private fun applyDesktopMode(webView: WebView) {
        // A null user agent restores the WebView default; wide viewport and overview mode are on
        // only in desktop mode.
        webView.settings.userAgentString = if (desktopMode) DESKTOP_USER_AGENT else null
        webView.settings.useWideViewPort = desktopMode
        webView.settings.loadWithOverviewMode = desktopMode
    }

    private fun injectUserscripts(view: WebView, url: String) {
        // Covers http and https; about:, data: and file: pages get no scripts.
        if (!url.startsWith("http")) return
        userscripts.bootstrapPayload(url).scripts.forEach { script ->
            view.evaluateJavascript(wrapUserscript(script), null)
            userscripts.addLog(script.id, "info", "Injected", url)
        }
    }

    /** The script in a function scope with GM_log and GM_registerMenuCommand reporting to [UserscriptBridge]. */
    private fun wrapUserscript(script: UserscriptExecutionPayload): String {
        // JSONObject.quote produces a quoted, escaped string literal, so the id and the name are
        // embedded as text.
        val id = JSONObject.quote(script.id.toString())
        // A function that runs at once keeps the script's top-level names out of the page. Each
        // menu function is stored on window.__operitMenu under the key id:title, the same key sent
        // to registerMenu and later called by onInvokeUserscriptMenu. Errors thrown by the script
        // are caught and logged at error level.
        return """(function(){var GM_info={script:{name:${JSONObject.quote(script.name)}}};
function GM_log(m){OperitUserscript.log($id,'info',String(m),location.href);}
function GM_registerMenuCommand(t,f){window.__operitMenu=window.__operitMenu||{};var k=$id+':'+t;window.__operitMenu[k]=f;OperitUserscript.registerMenu(k,String(t));return k;}
try{
${script.code}
}catch(e){OperitUserscript.log($id,'error',String(e),location.href);}})();"""
    }

    // One bridge per tab, so menu commands land on the tab whose page registered them.
    private inner class UserscriptBridge(private val tab: Tab) {
        @JavascriptInterface
        fun log(id: String, level: String, message: String, pageUrl: String?) {
            // Logs whose id is not a number are dropped, since the repository takes a Long id.
            id.toLongOrNull()?.let { userscripts.addLog(it, level, message, pageUrl) }
        }

        @JavascriptInterface
        fun registerMenu(menuId: String, title: String) {
            // A menu id already listed is not added again, so registering the same title twice
            // from one script keeps one entry.
            mainHandler.post { if (tab.menuCommands.none { it.first == menuId }) tab.menuCommands.add(menuId to title) }
        }
    }

    // Runs the blocking call on IO and closes the response; a status that is not successful throws
    // with its code, and a missing body reads as empty.
    private suspend fun fetchText(url: String): String = withContext(Dispatchers.IO) {
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            response.body?.string().orEmpty()
        }
    }

    // Reads a // @key line from the header only, meaning the text before ==/UserScript==, or all
    // of it when that marker is absent. The first match wins and is trimmed, e.g. "// @name  My
    // Script " yields My Script.
    private fun header(code: String, key: String): String? =
            Regex("""^\s*//\s*@$key\s+(.+)$""", RegexOption.MULTILINE).find(code.substringBefore("==/UserScript=="))?.groupValues?.get(1)?.trim()

    /** Asks the user to confirm installing [code] (a ==UserScript== source). */
    fun offerUserscript(code: String, sourceUrl: String?) {
        val name = header(code, "name")
        // Both the ==UserScript== marker and a @name line are required; otherwise the user gets
        // only a notice. A missing @version becomes empty.
        if (!code.contains("==UserScript==") || name == null) {
            message = "Not a userscript: ${sourceUrl ?: "file"}"
            return
        }
        pendingUserscriptInstall = PendingUserscriptInstall(name, header(code, "version").orEmpty(), code, sourceUrl)
    }

    private fun startActivity(intent: Intent, failure: String) {
        try {
            // NEW_TASK is needed to start an activity from a context that is not an Activity; when
            // no app can handle the intent, the user sees the failure text.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            message = failure
        }
    }

    private fun currentWebView(): WebView? = currentTab?.webView

    override fun onBack() {
        val tab = currentTab ?: return
        // sync reads the state at once; the URL after going back arrives later through the client
        // callbacks.
        if (tab.webView.canGoBack()) tab.webView.goBack()
        sync(tab)
    }

    override fun onForward() {
        val tab = currentTab ?: return
        if (tab.webView.canGoForward()) tab.webView.goForward()
        sync(tab)
    }

    override fun onRefreshOrStop() {
        val tab = currentTab ?: return
        if (tab.loading) {
            tab.webView.stopLoading()
            // Cleared here as well as in onPageFinished, so the tab stops showing as loading right
            // away.
            tab.loading = false
        } else {
            tab.webView.reload()
        }
    }

    override fun onNavigate(input: String) {
        if (input.isBlank()) return
        // With no tab open, a new one is made for the address.
        load(currentTab ?: newTab(), toUrl(input))
    }

    override fun onOpenUrl(url: String) = load(currentTab ?: newTab(), url)

    override fun onMinimize() = onExit(true)

    override fun onNewTab() {
        // A fresh tab on HOME_URL, which open() will reuse for its next URL.
        load(newTab(), HOME_URL)
    }

    override fun onSelectTab(sessionId: String) {
        // Unknown ids are ignored.
        if (tabs.any { it.id == sessionId }) currentTabId = sessionId
    }

    override fun onCloseTab(sessionId: String) {
        val index = tabs.indexOfFirst { it.id == sessionId }
        if (index < 0) return
        tabs.removeAt(index).webView.destroy()
        // The tab that moves into the closed slot becomes current, or the new last tab; e.g.
        // closing index 2 of 3 tabs selects index 1. Closing the only tab closes the browser.
        if (currentTabId == sessionId) currentTabId = tabs.getOrNull(minOf(index, tabs.lastIndex))?.id
        if (tabs.isEmpty()) onExit(false)
    }

    override fun onCloseCurrentTab() {
        currentTabId?.let { onCloseTab(it) }
    }

    override fun onCloseAllTabs() {
        tabs.forEach { it.webView.destroy() }
        tabs.clear()
        currentTabId = null
        onExit(false)
    }

    override fun onToggleDesktopMode() {
        desktopMode = !desktopMode
        // Every tab gets the new settings, but only the current one reloads.
        tabs.forEach { applyDesktopMode(it.webView) }
        currentWebView()?.reload()
    }

    override fun onSelectSessionHistory(index: Int) {
        val tab = currentTab ?: return
        val list = tab.webView.copyBackForwardList()
        // goBackOrForward takes a relative step: choosing index 1 while at index 3 moves by -2. An
        // index out of range or equal to the current one changes nothing.
        if (index in 0 until list.size && index != list.currentIndex) tab.webView.goBackOrForward(index - list.currentIndex)
        sync(tab)
    }

    override fun onClearHistory() {
        history.clear()
        save()
    }

    override fun onToggleBookmark(url: String, title: String) {
        if (url.isEmpty()) return
        // removeAll returns true when the URL was bookmarked, which makes this a toggle. A new
        // bookmark goes first, titled with the URL when the title is blank and stamped with the
        // same time twice.
        if (!bookmarks.removeAll { it.url == url }) {
            val now = System.currentTimeMillis()
            bookmarks.add(0, WebSessionBookmark(url, title.ifBlank { url }, now, now))
        }
        save()
    }

    override fun onRemoveBookmark(url: String) {
        // Saves only when something was removed.
        if (bookmarks.removeAll { it.url == url }) save()
    }

    override fun onPauseDownload(downloadId: String) = downloads.pause(downloadId)

    override fun onResumeDownload(downloadId: String) = downloads.resume(downloadId)

    override fun onCancelDownload(downloadId: String) = downloads.cancel(downloadId)

    override fun onRetryDownload(downloadId: String) = downloads.retry(downloadId)

    override fun onDeleteDownload(downloadId: String, deleteFile: Boolean) = downloads.delete(downloadId, deleteFile)

    override fun onOpenDownloadedFile(downloadId: String) {
        // Only completed downloads can be opened.
        val record = downloads.get(downloadId)?.takeIf { it.status == WebSessionDownload.STATUS_COMPLETED } ?: return
        val file = File(record.filePath)
        // getUriForFile throws when the provider does not cover the file; the path is then shown
        // as a notice instead.
        val uri = runCatching { FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file) }.getOrNull()
        if (uri == null) {
            message = file.path
            return
        }
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, record.mimeType ?: "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent, file.path)
    }

    override fun onOpenDownloadLocation(downloadId: String) {
        val record = downloads.get(downloadId) ?: return
        // Targets the folder the file was saved in; a null parent does nothing.
        val folder = File(record.filePath).parentFile ?: return
        val uri = runCatching { FileProvider.getUriForFile(context, context.packageName + ".fileprovider", folder) }.getOrNull()
        if (uri == null) {
            message = folder.path
            return
        }
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "resource/folder").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), folder.path)
    }

    override fun onConfirmExternalOpen(requestId: String) {
        val request = externalOpenRequests.firstOrNull { it.id == requestId } ?: return
        // The request is removed before parsing, so a URL that fails to parse is simply dropped.
        externalOpenRequests.remove(request)
        val intent = runCatching { Intent.parseUri(request.url, Intent.URI_INTENT_SCHEME) }.getOrNull() ?: return
        // Selector and component are cleared so the URL cannot name a specific component; the
        // system resolves a handler from the rest of the intent.
        intent.selector = null
        intent.component = null
        startActivity(intent, request.url)
    }

    override fun onCancelExternalOpen(requestId: String) {
        externalOpenRequests.removeAll { it.id == requestId }
    }

    override fun onHandlePendingDialog(accepted: Boolean, promptText: String?) {
        val dialog = pendingDialog ?: return
        // Cleared first, so the dialog leaves the screen whatever the answer is.
        pendingDialog = null
        val result = dialog.result
        when {
            !accepted -> result.cancel()
            // Prompts confirm with the typed text, or empty text; alerts and confirms just
            // confirm.
            result is JsPromptResult -> result.confirm(promptText.orEmpty())
            else -> result.confirm()
        }
    }

    override fun onOpenUserscripts() {
        userscriptsOpen = true
    }

    override fun onImportUserscript() {
        importRequested = true
    }

    override fun onInstallUserscriptFromUrl(url: String) {
        val target = url.trim()
        if (target.isEmpty()) return
        // The coroutine runs on the main scope and only fetchText moves to IO, so offerUserscript
        // and message updates happen on the main thread.
        scope.launch {
            try {
                offerUserscript(fetchText(target), target)
            } catch (e: Exception) {
                AppLogger.e(TAG, "Userscript download failed: ${e.message}")
                message = "Failed: ${e.message}"
            }
        }
    }

    override fun onConfirmUserscriptInstall() {
        val pending = pendingUserscriptInstall ?: return
        pendingUserscriptInstall = null
        // Installs the code held since the offer, without fetching it again.
        val item = userscripts.install(pending.code, pending.sourceUrl)
        // trim drops the trailing space when the version is empty.
        message = "${item.name} ${item.version}".trim()
    }

    override fun onCancelUserscriptInstall() {
        pendingUserscriptInstall = null
    }

    override fun onSetUserscriptEnabled(id: Long, enabled: Boolean) = userscripts.setEnabled(id, enabled)

    override fun onDeleteUserscript(id: Long) = userscripts.delete(id)

    override fun onCheckUserscriptUpdate(id: Long) {
        // Unknown ids do nothing.
        val item = userscripts.listInstalledScripts().firstOrNull { it.id == id } ?: return
        val source = item.sourceUrl
        if (source == null) {
            message = "${item.name}: no update URL"
            return
        }
        scope.launch {
            try {
                val code = fetchText(source)
                // A version text that differs in any way, even an older one, offers the fetched
                // code for install; an equal one only reports up to date.
                if (header(code, "version").orEmpty() == item.version) message = "${item.name} ${item.version}: up to date"
                else offerUserscript(code, source)
            } catch (e: Exception) {
                message = "Failed: ${e.message}"
            }
        }
    }

    override fun onInvokeUserscriptMenu(menuId: String) {
        val key = JSONObject.quote(menuId)
        // The && chain makes this do nothing when the page no longer has the menu function, e.g.
        // after it navigated away.
        currentWebView()?.evaluateJavascript("window.__operitMenu&&window.__operitMenu[$key]&&window.__operitMenu[$key]()", null)
    }
}
