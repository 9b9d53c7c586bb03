package com.ai.assistance.operit

import android.app.Application
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel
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
    }
}
