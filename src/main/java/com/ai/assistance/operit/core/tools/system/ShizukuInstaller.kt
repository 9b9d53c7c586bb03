// Stand-in: on a device this installs the bundled Shizuku app and caches its installed version.
// No Shizuku app exists here; only the version cache is kept (empty until asked).
package com.ai.assistance.operit.core.tools.system

object ShizukuInstaller {
    @Volatile private var cachedVersion: String? = null

    /** Forgets the cached version, so the next status read checks again. */
    fun clearCache() {
        cachedVersion = null
    }
}
