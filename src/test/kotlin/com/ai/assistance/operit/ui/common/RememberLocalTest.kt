/*
 * Checks that a value written through rememberLocal is saved to the UI preferences DataStore and
 * read back by a later composition using the same key. The test writes 7, polls the store until it
 * holds 7, then flips the flag so the other branch composes and polls its state. Each poll round
 * drains Compose and the Robolectric main looper, then sleeps briefly, because the write and the
 * read-back happen asynchronously.
 */
package com.ai.assistance.operit.ui.common

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RememberLocalTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun valueSetInOneCompositionIsRestoredInTheNext() {
        var first: MutableState<Int>? = null
        var second: MutableState<Int>? = null
        // show is Compose state, so setting it inside runOnIdle recomposes the content and swaps
        // which branch calls rememberLocal.
        var show by mutableFlag(true)
        compose.setContent {
            // Both branches share the key and the default 1, so the second branch can only report
            // 7 if that value was read back from storage.
            if (show) first = rememberLocal("remember_local_test", 1)
            else second = rememberLocal("remember_local_test", 1)
        }
        compose.runOnIdle { first!!.value = 7 }
        val key = intPreferencesKey("remember_local_test")
        val store = ApplicationProvider.getApplicationContext<Context>().uiPreferencesDataStore
        var stored: Int? = null
        // At most 100 rounds of about 20 ms each; once stored equals 7, the remaining rounds do
        // nothing.
        repeat(100) {
            if (stored != 7) {
                compose.waitForIdle()
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
                stored = runBlocking(Dispatchers.IO) { store.data.first()[key] }
            }
        }
        assertEquals(7, stored)
        compose.runOnIdle { show = false }
        repeat(100) {
            if (second?.value != 7) {
                compose.waitForIdle()
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
        }
        assertEquals(7, second!!.value)
    }

    private fun mutableFlag(initial: Boolean) = androidx.compose.runtime.mutableStateOf(initial)
}
