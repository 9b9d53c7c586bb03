/*
 * Samples this app's process for CPU share, heap and network use on an IO coroutine, and keeps the
 * latest samples in a StateFlow that screens observe. start runs one loop: it reads the counters,
 * waits intervalMs, reads them again and turns the differences into rates. stop cancels that loop.
 * Both methods are synchronized, so two callers cannot launch two loops, and each new start clears
 * the old history.
 */
package com.ai.assistance.operit.core.performance

import android.content.Context
import android.net.TrafficStats
import android.os.Debug
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

/** One sample of this app's process: CPU share, memory and network rate since the last sample. */
data class PerformanceSnapshot(
    val timestampMs: Long,
    val cpuPercent: Double,
    val javaHeapUsedMb: Double,
    val javaHeapMaxMb: Double,
    val nativeHeapMb: Double,
    val rxKbPerSec: Double,
    val txKbPerSec: Double
)

/** Samples the app's own process once a second while a monitor screen is open. */
object PerformanceMonitorManager {
    /**
     * Cap on kept samples, which is the last minute at the default 1 s interval.
     */
    private const val MAX_SAMPLES = 60
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    private val _history = MutableStateFlow<List<PerformanceSnapshot>>(emptyList())
    val history: StateFlow<List<PerformanceSnapshot>> = _history.asStateFlow()

    @Synchronized
    fun start(@Suppress("UNUSED_PARAMETER") context: Context, intervalMs: Long = 1_000L) {
        // A loop that is already running is left as is, so a repeated start keeps the history and
        // the first intervalMs.
        if (job?.isActive == true) return
        _history.value = emptyList()
        job = scope.launch {
            // Baselines are read before the first delay, so the first sample already covers a full
            // interval.
            var lastCpu = processCpuTimeMs()
            var lastRx = uidBytes(true)
            var lastTx = uidBytes(false)
            var lastAt = System.currentTimeMillis()
            while (isActive) {
                delay(intervalMs)
                val now = System.currentTimeMillis()
                val cpu = processCpuTimeMs()
                val rx = uidBytes(true)
                val tx = uidBytes(false)
                // Uses the measured time rather than intervalMs, because delay can run late. At
                // least 1 ms, so a clock that stands still or steps back never divides by zero.
                val seconds = ((now - lastAt).coerceAtLeast(1L)) / 1000.0
                val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
                val runtime = Runtime.getRuntime()
                // CPU share of all cores: 500 ms of CPU over 1 s on 4 cores gives
                // 500/(1·1000·4)·100 = 12.5%, clamped to 0–100. Negative byte deltas count as
                // zero.
                val snapshot = PerformanceSnapshot(
                    timestampMs = now,
                    cpuPercent = ((cpu - lastCpu) / (seconds * 1000.0 * cores) * 100.0).coerceIn(0.0, 100.0),
                    javaHeapUsedMb = (runtime.totalMemory() - runtime.freeMemory()) / MB,
                    javaHeapMaxMb = runtime.maxMemory() / MB,
                    nativeHeapMb = Debug.getNativeHeapAllocatedSize() / MB,
                    rxKbPerSec = ((rx - lastRx).coerceAtLeast(0L) / 1024.0) / seconds,
                    txKbPerSec = ((tx - lastTx).coerceAtLeast(0L) / 1024.0) / seconds
                )
                // update makes the append atomic, and takeLast drops the oldest samples beyond 60.
                _history.update { (it + snapshot).takeLast(MAX_SAMPLES) }
                lastCpu = cpu; lastRx = rx; lastTx = tx; lastAt = now
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }

    private const val MB = 1024.0 * 1024.0

    /** utime + stime of this process from /proc (clock ticks of 10 ms); thread CPU time where /proc is missing. */
    private fun processCpuTimeMs(): Long = runCatching {
        // Split after the last ')' because the process name may contain spaces; indexes 11 and 12
        // are then utime and stime.
        val fields = File("/proc/self/stat").readText().substringAfterLast(')').trim().split(' ')
        (fields[11].toLong() + fields[12].toLong()) * 10L
    }.getOrElse { Debug.threadCpuTimeNanos() / 1_000_000L }

    private fun uidBytes(received: Boolean): Long {
        val uid = Process.myUid()
        val value = if (received) TrafficStats.getUidRxBytes(uid) else TrafficStats.getUidTxBytes(uid)
        // A negative result (counters unsupported) reads as 0, so the rates show zero instead of
        // jumping.
        return if (value < 0) 0L else value
    }
}
