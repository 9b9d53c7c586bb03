/*
 * Names which kind of publish operation finished successfully.
 */
package com.ai.assistance.operit.ui.features.packages.screens

internal enum class RepoPublishSuccessAction {
    PUBLISH,
    METADATA,
    VERSION
}
