/*
 * Defines two constants, ROLLBACK and EDIT_AND_RESEND, with no data or behaviour attached.
 */
package com.ai.assistance.operit.ui.features.chat.components

enum class WorkspaceChangeConfirmMode { ROLLBACK, EDIT_AND_RESEND }
