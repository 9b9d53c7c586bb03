/*
 * Drives DataRecoveryActivity at phone size by its on-screen texts: a preset query on the chats
 * table's fields, then a typed query naming a missing column, then the database check. waitForText
 * polls up to 10 seconds for any node containing the given text, since each result shows up only
 * after its query or check has run.
 */
package com.ai.assistance.operit.ui.recovery

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DataRecoveryActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<DataRecoveryActivity>()

    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    // A preset query and a typed one run on the chat database; the check reports it sound.
    @Test
    fun runsQueriesAndChecksTheDatabase() {
        composeRule.onNodeWithText("Data recovery chats fields").performClick()
        composeRule.onNodeWithText("Data recovery execute").performClick()
        // A result table whose header has a title column shows that the preset ran on the chat
        // database.
        waitForText("| title |")

        // The preset put its SQL into the editable query field, and that text is replaced here.
        composeRule.onNodeWithText("PRAGMA table_info(chats)").performTextReplacement("SELECT nosuchcolumn FROM chats")
        composeRule.onNodeWithText("Data recovery execute").performClick()
        // SQLite's own error text for an unknown column has to reach the screen.
        waitForText("Error: no such column")

        composeRule.onNodeWithText("Data recovery database check action").performClick()
        waitForText("Database: ok")
    }
}
