/*
 * Turns the navigation callback into a three-string action that opens a ToolPkgComposeDsl screen.
 * Callers must pass container package name, UI module id and title in that order, because the
 * compiler does not catch swapped strings.
 */
package com.ai.assistance.operit.ui.main.screens

internal class ToolPkgComposeDslNavigation(
    private val navigateTo: (Screen) -> Unit
) : (String, String, String) -> Unit {
    override fun invoke(containerPackageName: String, uiModuleId: String, title: String) {
        navigateTo(
            Screen.ToolPkgComposeDsl(
                containerPackageName = containerPackageName,
                uiModuleId = uiModuleId,
                title = title
            )
        )
    }
}
