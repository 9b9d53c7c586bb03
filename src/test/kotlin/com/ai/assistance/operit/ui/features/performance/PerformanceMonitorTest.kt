/*
 * Checks that PerformanceMonitorManager collects samples at a 50 ms interval and stops when the
 * performance screen's dispose hook runs. The test polls history until two samples exist, then
 * leaves through PerformanceMonitorScreenOnDispose(). It then checks sample ranges and strictly
 * rising timestamps.
 */
package com.ai.assistance.operit.ui.features.performance

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.performance.PerformanceMonitorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerformanceMonitorTest {
    // The monitor samples this process while running (CPU share 0..100, heap in use) and
    // adds nothing after stop().
    @Test
    fun samplesWhileRunningAndStopsOnLeave() {
        PerformanceMonitorManager.start(ApplicationProvider.getApplicationContext<Context>(), intervalMs = 50L)
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms until there are two samples, with a 10 s deadline so the loop cannot
        // hang. If time runs out, the size assertion below fails instead.
        while (PerformanceMonitorManager.history.value.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        // Leaving the screen through its dispose hook is what must stop the sampling.
        PerformanceMonitorScreenOnDispose().dispose()
        val samples = PerformanceMonitorManager.history.value
        assertTrue(samples.size >= 2)
        assertTrue(samples.all { it.cpuPercent in 0.0..100.0 && it.javaHeapUsedMb > 0.0 })
        assertTrue(samples.zipWithNext().all { (a, b) -> b.timestampMs > a.timestampMs })
        // 200 ms is four 50 ms intervals, so a monitor that was still running would have grown the
        // history by now.
        Thread.sleep(200)
        assertEquals(samples.size, PerformanceMonitorManager.history.value.size)
    }
}
