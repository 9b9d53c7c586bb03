/*
 * Checks the tap overlay singleton under Robolectric with overlay permission granted. After the
 * main looper runs, a tap at (120, 340) appears in tapEvents and the overlay is showing. After one
 * more second of looper time, the event is gone and the overlay is hidden.
 */
package com.ai.assistance.operit.ui.common.displays

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class UIOperationOverlayTest {
    @Test
    fun tapIsShownInTheOverlayWindowAndFadesAway() {
        ShadowSettings.setCanDrawOverlays(true)
        val overlay = UIOperationOverlay.getInstance(ApplicationProvider.getApplicationContext<Context>())
        // Hiding first, then idling, keeps state left on the shared instance from earlier use out
        // of the assertions.
        overlay.hide()
        shadowOf(Looper.getMainLooper()).idle()

        overlay.showTap(120, 340)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(120 to 340), overlay.tapEvents.map { it.x to it.y })
        assertTrue(overlay.isShowing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(overlay.tapEvents.isEmpty())
        assertFalse(overlay.isShowing)
    }
}
