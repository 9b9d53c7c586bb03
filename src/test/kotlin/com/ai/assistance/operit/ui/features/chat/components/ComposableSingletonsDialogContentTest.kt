/*
 * Renders the shared Cancel button content of the shared-file target dialog and of the workspace
 * change confirmation dialog, each inside its own Row, and expects exactly two "Cancel" labels.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposableSingletonsDialogContentTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun cancelButtonContentOfTheSharedFileAndWorkspaceDialogsShowsItsLabel() {
        composeRule.setContent {
            // Each lambda takes a RowScope receiver, so it is called inside a Row with this.
            Row { ComposableSingletonsSharedFileTargetDialogKt.`lambda$-1442018317`(this) }
            Row { ComposableSingletonsWorkspaceChangeConfirmDialogKt.`lambda$100728092`(this) }
        }
        composeRule.onAllNodesWithText("Cancel").assertCountEquals(2)
    }
}
