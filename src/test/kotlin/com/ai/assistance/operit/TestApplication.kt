package com.ai.assistance.operit

import android.app.Application
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.core.content.FileProvider
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatRuntimeHookBridge
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking

/**
 * The app under Robolectric starts as a returning user's: the first-run guide is done and the chat
 * history is at the current migration version.
 */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PermissionGuideViewModel.markGuideDone(this)
        runBlocking { ChatHistoryMigrationManager(this@TestApplication).updateMigrationVersion() }
        restartComposeMainDispatcher()
        // FileProvider keeps the roots it resolved, under an earlier test's data folder, in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The chat menu items an earlier test's package manager put in the process-wide bridge.
        listOf("ai", "user").flatMap(ToolPkgChatRuntimeHookBridge::menuItemsFor)
            .forEach { ToolPkgChatRuntimeHookBridge.unregisterContainer(it.containerPackageName) }
    }

    /**
     * Robolectric empties the main looper after each test. A dispatch that Compose's process-wide
     * main dispatcher had posted is then lost, and the dispatcher, still marked as scheduled, never
     * posts again: in later tests nothing run on it (window compositions' effects, global snapshot
     * notifications) starts. Mark it unscheduled and post its waiting work again.
     */
    private fun restartComposeMainDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        val stuck = synchronized(field("lock").get(dispatcher)!!) {
            field("scheduledTrampolineDispatch").getBoolean(dispatcher).also {
                field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
                field("scheduledFrameDispatch").setBoolean(dispatcher, false)
            }
        }
        if (stuck) dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }
}
