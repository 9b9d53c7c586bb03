/*
 * File-private no-op action whose invoke does nothing but return Unit.
 */
package com.ai.assistance.operit.ui.features.chat.components

private object EmptyPopupPanelAction3 : () -> Unit {
    override fun invoke() = Unit
}
