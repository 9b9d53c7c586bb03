/*
 * Checks that the chat-history migration version is persisted: one ChatHistoryMigrationManager
 * stamps the current version, and a separate new instance must read that version back and report
 * that no migration is needed.
 */
package com.ai.assistance.operit.data.migration

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatHistoryMigrationManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun stampedVersionIsReadBackByANewManager() = runTest {
        // The manager is built only to write the version, so the check below cannot depend on any
        // state held in memory.
        ChatHistoryMigrationManager(context).updateMigrationVersion(ChatHistoryMigrationManager.CURRENT_MIGRATION_VERSION)
        val again = ChatHistoryMigrationManager(context)
        assertEquals(ChatHistoryMigrationManager.CURRENT_MIGRATION_VERSION, again.getMigrationVersion())
        // needsMigration is false once the stored version equals CURRENT_MIGRATION_VERSION.
        assertFalse(again.needsMigration())
    }
}
