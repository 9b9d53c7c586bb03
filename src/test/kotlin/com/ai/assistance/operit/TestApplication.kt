package com.ai.assistance.operit

import android.app.Application
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel

/** The app under Robolectric starts as a returning user's: the first-run guide is done. */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PermissionGuideViewModel.markGuideDone(this)
    }
}
