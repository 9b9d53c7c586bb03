// Stand-in: on a device the Shizuku service grants the app adb-level shell access. No Shizuku
// exists on this machine; the debugger-level shell is AndroidShellExecutor (this machine's
// /bin/sh), which is always running, so the "service" is reported running and granted.
package com.ai.assistance.operit.core.tools.system

import java.util.concurrent.CopyOnWriteArrayList

object ShizukuAuthorizer {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun isShizukuServiceRunning(): Boolean = true

    fun hasShizukuPermission(): Boolean = true

    fun addStateChangeListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeStateChangeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }
}
