/*
 * Turns one Android location callback into a coroutine result: the first fix resumes the waiting
 * continuation, and a disabled provider resumes it with the supplied last known location or null.
 * Both paths unregister the listener first.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import kotlinx.coroutines.CancellableContinuation

class DeviceLocationListener(
    private val locationManager: LocationManager,
    private val continuation: CancellableContinuation<Location?>,
    private val lastKnownLocation: Location?
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // Unregistering first stops further fixes from arriving for a continuation that can resume
        // only once.
        locationManager.removeUpdates(this)
        continuation.resume(location) { }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {
        locationManager.removeUpdates(this)
        // Skips resuming if the continuation already finished or was cancelled.
        if (!continuation.isCompleted) {
            // Fall back to the last known location when the provider goes away
            if (lastKnownLocation != null) {
                continuation.resume(
                    lastKnownLocation
                ) { }
            } else {
                continuation.resume(null) { }
            }
        }
    }
}
