/*
 * Connects the browser's UI to the web session tool through the user's actions, each a call on
 * [Callbacks]. The host holds no state beyond that one reference, so it only passes those calls
 * on.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

/**
 * Host of the web-session browser: its toolbar, tab strip, history, bookmark, download and
 * userscript sheets report each user action through [Callbacks], which the web session tool
 * implements.
 */
class WebSessionBrowserHost(val callbacks: Callbacks) {
    /**
     * Tabs are named by session id strings, downloads by String ids and userscripts by Long ids,
     * the same types as WebSessionDownload.id and UserscriptListItem.id. The download calls take
     * the same arguments as WebSessionDownloadManager's pause, resume, cancel, retry and
     * delete(id, deleteFile).
     */
    interface Callbacks {
        fun onBack()
        fun onForward()
        fun onRefreshOrStop()
        fun onNavigate(input: String)
        fun onOpenUrl(url: String)
        fun onMinimize()
        fun onNewTab()
        fun onSelectTab(sessionId: String)
        fun onCloseTab(sessionId: String)
        fun onCloseCurrentTab()
        fun onCloseAllTabs()
        fun onToggleDesktopMode()
        fun onSelectSessionHistory(index: Int)
        fun onClearHistory()
        fun onToggleBookmark(url: String, title: String)
        fun onRemoveBookmark(url: String)
        fun onPauseDownload(downloadId: String)
        fun onResumeDownload(downloadId: String)
        fun onCancelDownload(downloadId: String)
        fun onRetryDownload(downloadId: String)
        fun onDeleteDownload(downloadId: String, deleteFile: Boolean)
        fun onOpenDownloadedFile(downloadId: String)
        fun onOpenDownloadLocation(downloadId: String)
        fun onConfirmExternalOpen(requestId: String)
        fun onCancelExternalOpen(requestId: String)
        fun onHandlePendingDialog(accepted: Boolean, promptText: String?)
        fun onOpenUserscripts()
        fun onImportUserscript()
        fun onInstallUserscriptFromUrl(url: String)
        fun onConfirmUserscriptInstall()
        fun onCancelUserscriptInstall()
        fun onSetUserscriptEnabled(id: Long, enabled: Boolean)
        fun onDeleteUserscript(id: Long)
        fun onCheckUserscriptUpdate(id: Long)
        fun onInvokeUserscriptMenu(menuId: String)
    }
}
