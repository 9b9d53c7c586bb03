package com.ai.assistance.operit.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ai.assistance.operit.api.chat.AIForegroundService
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.theme.OperitTheme

/** The launcher activity: the app's theme around its main composable. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the app-wide preferencesManager that the settings read.
        UserPreferencesManager.getInstance(this)
        AIForegroundService.refreshBackgroundKeepAlive(this)
        setContent {
            OperitTheme {
                OperitApp()
            }
        }
    }
}
