package com.ai.assistance.operit.core.tools.climode

import android.content.Context
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.preferences.ResolvedCharacterCardToolAccess
import java.util.Locale

/** One tool the AI does not see in its prompt in CLI tool mode but may look up and call by name. */
data class HiddenToolCatalogEntry(
    val name: String,
    val packageName: String,
    val description: String,
    val parameters: List<String>
)

/**
 * CLI tool mode keeps the prompt short: the tools of the enabled tool packages are left out of it
 * and listed in a catalog instead, limited to what the character card allows.
 */
object CliToolModeSupport {
    fun buildHiddenToolCatalog(
        context: Context,
        packageManager: PackageManager,
        roleCardToolAccess: ResolvedCharacterCardToolAccess?,
        useEnglish: Boolean
    ): List<HiddenToolCatalogEntry> {
        val locale = if (useEnglish) Locale.ENGLISH else context.resources.configuration.locales[0]
        return packageManager.getExecutableAvailablePackages(enabledOnly = true).flatMap { (packageName, pkg) ->
            pkg.tools.map { tool ->
                HiddenToolCatalogEntry(
                    name = "$packageName:${tool.name}",
                    packageName = packageName,
                    description = tool.description.resolve(locale),
                    parameters = tool.parameters.map { it.name }
                )
            }
        }.filter { roleCardToolAccess?.allows(it.name) ?: true }
    }
}
