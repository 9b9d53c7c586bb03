package com.ai.assistance.operit.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.ai.assistance.operit.api.chat.AIForegroundService
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.WorkflowRepository
import com.ai.assistance.operit.data.repository.triggerColdStartAppOpenWorkflows
import com.ai.assistance.operit.ui.features.migration.screens.MigrationScreen
import com.ai.assistance.operit.ui.features.permission.screens.PermissionGuideScreen
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel
import com.ai.assistance.operit.ui.theme.OperitTheme

/** The launcher activity: the app's theme around its main composable. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the app-wide preferencesManager that the settings read.
        val preferences = UserPreferencesManager.getInstance(this)
        // Seeds the memory space list ("default" first, then any legacy profiles) on the first start.
        runBlocking { preferences.migrateLegacyProfilesToMemorySpaces() }
        AIForegroundService.refreshBackgroundKeepAlive(this)
        // The UI tools' stand-in acts on this activity; its own tracking starts only with the tool handler.
        StandardUITools.setForegroundActivity(this)
        // Workflows with an app_open trigger run when the app is opened afresh (not on a recreation).
        if (savedInstanceState == null) {
            lifecycleScope.launch(Dispatchers.IO) {
                val workflowRepository = WorkflowRepository(applicationContext)
                workflowRepository.getAllWorkflows().getOrNull()?.let { triggerColdStartAppOpenWorkflows(it, workflowRepository, emptyMap()) }
            }
        }
        // Read before the first frame, like the guide's flag, so the app opens on the right screen.
        val needsMigration = runBlocking { ChatHistoryMigrationManager(this@MainActivity).needsMigration() }
        setContent {
            OperitTheme {
                // The first run opens on the permission guide; the app follows once it is finished.
                var guideDone by remember { mutableStateOf(PermissionGuideViewModel.isGuideDone(this)) }
                // Then, while the stored chat history is older than the current version, the migration screen.
                var migrationNeeded by remember { mutableStateOf(needsMigration) }
                if (guideDone && migrationNeeded) {
                    MigrationScreen(onMigrationComplete = { migrationNeeded = false })
                } else if (guideDone) {
                    OperitApp()
                } else {
                    PermissionGuideScreen(onComplete = {
                        PermissionGuideViewModel.markGuideDone(this)
                        // A first run has no older chat history to migrate.
                        runBlocking { ChatHistoryMigrationManager(this@MainActivity).updateMigrationVersion() }
                        migrationNeeded = false
                        guideDone = true
                    })
                }
            }
        }
    }
}
