/*
 * Waits out a timeout, then on the main thread stops location updates and resumes a still-pending
 * continuation with the last known location, logging through CancelLocationLog3 if cancelled.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun waitForLocationTimeout(
    timeout: Int,
    continuation: CancellableContinuation<Location>,
    locationManager: LocationManager,
    locationListener: LocationListener,
    lastKnownLocation: Location,
) {
    // The timeout is in seconds, so 5 becomes 5000 ms.
    delay(timeout * 1000L)
    withContext(Dispatchers.Main) {
        // Skipping a completed continuation avoids resuming one that was already resumed or
        // cancelled, which would throw.
        if (!continuation.isCompleted) {
            locationManager.removeUpdates(locationListener)
            continuation.resume(lastKnownLocation, CancelLocationLog3)
        }
    }
}
