/*
 * Singleton function object that maps a voice auto-attach item to its enabled flag, so it can
 * serve as a filter predicate.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import com.ai.assistance.operit.data.preferences.WakeWordPreferences

object AutoAttachEnabledSelector :
        (WakeWordPreferences.VoiceAutoAttachItem) -> Boolean {
  override fun invoke(item: WakeWordPreferences.VoiceAutoAttachItem): Boolean = item.enabled
}
