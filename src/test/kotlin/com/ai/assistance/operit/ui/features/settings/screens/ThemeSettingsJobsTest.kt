/*
 * Checks that migrateBackgroundImage copies a picked image into the app's files directory and
 * stores the copy's URI both in UserPreferencesManager and in the input state. The three-byte
 * source makes the copy's content easy to compare. The copy's path must lie under filesDir, not at
 * the picked file in the cache.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ThemeSettingsJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun backgroundImageIsCopiedIntoInternalStorageAndStored() = runBlocking {
        val prefs = UserPreferencesManager.getInstance(context)
        val source = File(context.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val input = mutableStateOf("")
        migrateBackgroundImage(context, Uri.fromFile(source), prefs, input)
        val stored = prefs.backgroundImageUri.first()!!
        // The text shown in the input state must equal the stored URI exactly.
        assertEquals(input.value, stored)
        val copy = File(Uri.parse(stored).path!!)
        assertTrue(copy.path, copy.path.startsWith(context.filesDir.path))
        assertEquals(listOf<Byte>(1, 2, 3), copy.readBytes().toList())
    }
}
