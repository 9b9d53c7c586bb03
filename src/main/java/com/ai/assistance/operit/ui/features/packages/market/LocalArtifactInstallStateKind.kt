/*
 * Lists the five install-state kinds that a LocalArtifactInstallState can carry.
 */
package com.ai.assistance.operit.ui.features.packages.market

enum class LocalArtifactInstallStateKind {
    NOT_INSTALLED,
    EXACT_INSTALLED,
    SAME_PROJECT_VARIANT_INSTALLED,
    NAME_CONFLICT,
    BUILT_IN_CONFLICT
}
