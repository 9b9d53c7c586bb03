/*
 * Checks the first start with an unmigrated chat history. The migration version is reset to 0
 * before the main activity is launched by hand. The app must then show the migration screen
 * without the chat input. After the start button is pressed, the chat input must appear and
 * migration must no longer be needed.
 */
package com.ai.assistance.operit.ui.features.migration

import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The class runs under Robolectric with a fixed 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MigrationFirstStartTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    // An unmigrated chat history opens the app on the migration screen; migrating goes on to the chat.
    @Test
    fun anUnmigratedHistoryOpensOnTheMigrationScreenThenTheChat() {
        val manager = ChatHistoryMigrationManager(context)
        runBlocking { manager.updateMigrationVersion(0) }
        // use closes the scenario when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Migration start")).fetchSemanticsNodes().isNotEmpty() }
            assertFalse(composeRule.onAllNodes(hasTestTag("chat_input")).fetchSemanticsNodes().isNotEmpty())
            composeRule.onNodeWithText("Migration start").performClick()
            composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasTestTag("chat_input")).fetchSemanticsNodes().isNotEmpty() }
            assertFalse(runBlocking { manager.needsMigration() })
        }
    }
}
