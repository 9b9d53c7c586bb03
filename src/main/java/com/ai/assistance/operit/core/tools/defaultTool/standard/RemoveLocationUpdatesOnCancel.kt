/*
 * Unregisters the held location listener when invoked, ignoring the Throwable, and runs the
 * removal on the main dispatcher while blocking the calling thread until it finishes; any
 * exception from removal is logged rather than rethrown.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.location.LocationListener
import android.location.LocationManager
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

private class RemoveLocationUpdatesOnCancel(
    private val locationManager: LocationManager,
    private val locationListener: LocationListener,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        try {
            runBlocking(Dispatchers.Main) { locationManager.removeUpdates(locationListener) }
        } catch (ex: Exception) {
            AppLogger.e("SystemOperationTools", "移除位置更新失败", ex)
        }
    }
}
