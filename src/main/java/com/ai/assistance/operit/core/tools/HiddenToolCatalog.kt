/*
 * Builds the hidden tool catalog for this handler by delegating to CliToolModeSupport with the
 * handler's package manager.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context

import com.ai.assistance.operit.core.tools.climode.CliToolModeSupport
import com.ai.assistance.operit.core.tools.climode.HiddenToolCatalogEntry
import com.ai.assistance.operit.data.preferences.ResolvedCharacterCardToolAccess

internal suspend fun AIToolHandler.loadHiddenToolCatalog(
  context: Context,
  roleCardToolAccess: ResolvedCharacterCardToolAccess?,
  useEnglish: Boolean
): List<HiddenToolCatalogEntry> {
  // A null roleCardToolAccess is passed through unchanged, and useEnglish selects the catalog's
  // language.
  return CliToolModeSupport.buildHiddenToolCatalog(
    context,
    getOrCreatePackageManager(),
    roleCardToolAccess,
    useEnglish
  )
}
