/*
 * Exercises CustomEmojiViewModel on the Robolectric application: creating a category, importing a
 * picked file into it, deleting the emoji and then the category, and refusing bad or taken
 * category names. The view model's changes arrive asynchronously, so awaitValue drains the main
 * looper and rereads the state until a predicate holds. The steps of the first test must run in
 * order, because each delete removes what the previous steps stored. Preferences are read back
 * through CustomEmojiPreferences.getInstance to confirm that the stored library, not just
 * view-model state, changed.
 */
package com.ai.assistance.operit.ui.features.settings.viewmodels

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.CustomEmojiPreferences
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CustomEmojiViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls every 20 ms for up to 10 s. idleMainLooper runs work posted to the main thread, which
     * Robolectric otherwise leaves queued. The value returned comes from a fresh read after the
     * predicate passed, not the value the predicate saw.
     */
    private fun <T> awaitValue(read: () -> T, until: (T) -> Boolean): T = runBlocking {
        withTimeout(10_000) {
            while (!until(read())) { ShadowLooper.idleMainLooper(); kotlinx.coroutines.delay(20) }
            read()
        }
    }

    @Test
    fun addAndDeleteACustomEmojiInANewCategory() = runBlocking {
        val viewModel = CustomEmojiViewModel(app)
        // The nanoTime remainder adds a suffix of up to five digits, so the name is unlikely to
        // match a category kept from an earlier run.
        val category = "test_cat_${System.nanoTime() % 100000}"
        assertTrue(viewModel.createCategory(category))
        assertEquals(category, viewModel.selectedCategory.value)

        // Three arbitrary bytes are enough: the file only has to exist so addEmojis has something
        // to copy.
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        viewModel.addEmojis(listOf(Uri.fromFile(picked)))
        val emoji = awaitValue({ viewModel.emojisInCategory.value }) { it.size == 1 }.single()
        assertEquals(category, emoji.emotionCategory)
        // The emoji's URI is turned into a File path so the test can check the stored copy exists
        // now and is gone after deleteEmoji.
        val stored = File(viewModel.getEmojiUri(emoji).path!!)
        assertTrue(stored.isFile)
        // A new instance reads the same library back.
        assertTrue(CustomEmojiPreferences.getInstance(app).customEmojisFlow.first().any { it.id == emoji.id })

        // Deletion is checked in two places: the category's emoji list must become empty, and the
        // stored file must no longer exist.
        viewModel.deleteEmoji(emoji)
        awaitValue({ viewModel.emojisInCategory.value }) { it.isEmpty() }
        assertFalse(stored.exists())

        viewModel.deleteCategory(category)
        awaitValue({ viewModel.categories.value }) { category !in it }
        Unit
    }

    @Test
    fun categoryNamesThatAreTakenOrNameNoFolderAreRefusedAndBuiltInOnesStay() = runBlocking {
        val viewModel = CustomEmojiViewModel(app)
        // "happy" is expected to be an existing category, so creating it returns false and sets
        // errorMessage. "a/b" contains a path separator, and "   " is blank.
        assertFalse(viewModel.createCategory("happy"))
        assertNotNull(viewModel.errorMessage.value)
        assertFalse(viewModel.createCategory("a/b"))
        assertFalse(viewModel.createCategory("   "))
        // Deleting a built-in category must leave it listed. idleMainLooper lets any posted
        // deletion work run before the flow is read.
        viewModel.deleteCategory("happy")
        ShadowLooper.idleMainLooper()
        assertTrue("happy" in CustomEmojiPreferences.getInstance(app).allCategoriesFlow.first())
    }
}
