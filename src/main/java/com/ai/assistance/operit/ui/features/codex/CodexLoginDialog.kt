/*
 * Runs a Codex OAuth sign-in from a modal dialog that asks the coordinator for a login session,
 * opens its authorization URL in the browser and waits on the session's callback server for the
 * redirect. A single effect drives the sequence start, launch, wait and complete, then closes the
 * dialog through onDismissRequest on success or failure. The cancel button and outside dismissal
 * share the session state and a cancelRequested flag with that effect, so failures caused by the
 * user cancelling are not reported. showLoginFailure turns any error into a toast.
 */
package com.ai.assistance.operit.ui.features.codex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.CodexAuthState
import com.ai.assistance.operit.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

private const val TAG = "CodexLoginDialog"

/**
 * Shows progress only; the dialog closes itself through onDismissRequest, and onLoginSuccess, when
 * given, receives the new auth state before that call.
 */
@Composable
fun CodexLoginDialog(
    onDismissRequest: () -> Unit,
    onLoginSuccess: ((CodexAuthState) -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so recomposition reuses one coordinator for the whole login.
    val coordinator = remember { CodexOAuthCoordinator(context) }
    var session by remember { mutableStateOf<CodexOAuthLoginSession?>(null) }
    var isLaunching by remember { mutableStateOf(true) }
    var isCompleting by remember { mutableStateOf(false) }
    // Set only by handleCancel and read in the effect's general catch, so errors arriving after a
    // user cancel produce no toast.
    var cancelRequested by remember { mutableStateOf(false) }

    // Keyed on Unit, so the flow runs once while the dialog stays composed; leaving composition
    // cancels it.
    LaunchedEffect(Unit) {
        var activeSession: CodexOAuthLoginSession? = null
        try {
            activeSession =
                withContext(Dispatchers.IO) {
                    // Kept here too: a cancelled effect drops the returned session.
                    coordinator.startLogin().also { activeSession = it }
                }
            session = activeSession
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(activeSession.authorizationUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

            isLaunching = false
            // The callback wait gets whatever session lifetime is left, e.g. expiresAt 300000 ms
            // after now gives withTimeout(300000).
            val remainingTime = activeSession.expiresAt - System.currentTimeMillis()
            // A zero or negative budget is reported as an ordinary failure through the general
            // catch, not as a timeout.
            if (remainingTime <= 0) {
                throw IllegalStateException("Codex OAuth session expired before browser launch")
            }
            val callbackUri =
                withTimeout(remainingTime) {
                    activeSession.callbackServer.awaitCallback()
                }

            // From here on handleDismissRequest ignores outside taps and back presses, so the
            // token exchange is not interrupted by them.
            isCompleting = true
            val authState =
                coordinator.completeLogin(
                    session = activeSession,
                    callbackUri = callbackUri
                )
            Toast.makeText(
                context,
                context.getString(R.string.codex_login_success),
                Toast.LENGTH_LONG
            ).show()
            onLoginSuccess?.invoke(authState)
            onDismissRequest()
        } catch (e: TimeoutCancellationException) {
            AppLogger.e(TAG, "Codex OAuth login timed out", e)
            showLoginFailure(context, e)
            onDismissRequest()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors are only surfaced when the user did not ask to cancel.
            if (!cancelRequested) {
                AppLogger.e(TAG, "Codex OAuth login failed", e)
                showLoginFailure(context, e)
                onDismissRequest()
            }
        } finally {
            // Runs on every exit path; after a cancel the server may already have been closed by
            // handleCancel.
            activeSession?.callbackServer?.close()
            // NonCancellable lets this cleanup step run even while the effect is being cancelled.
            withContext(NonCancellable) {
                session = null
            }
        }
    }

    // The flag is set before closing the server so any failure that close provokes in the effect
    // is treated as a cancel.
    val handleCancel =
        remember(onDismissRequest) {
            {
                cancelRequested = true
                session?.callbackServer?.close()
                onDismissRequest()
            }
        }

    // Back presses and outside taps cancel only until completion has begun.
    val handleDismissRequest =
        remember(handleCancel) {
            {
                if (!isCompleting) {
                    handleCancel()
                }
            }
        }

    AlertDialog(
        onDismissRequest = handleDismissRequest,
        title = { Text(stringResource(R.string.codex_login_dialog_title)) },
        text = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                Column {
                    Text(
                        text =
                            if (isLaunching) {
                                stringResource(R.string.codex_login_starting)
                            } else {
                                stringResource(R.string.codex_login_waiting)
                            }
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Icon(Icons.Default.OpenInBrowser, contentDescription = null)
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = handleCancel) {
                Text(stringResource(R.string.codex_login_cancel))
            }
        }
    )
}

/**
 * A null error message yields an empty string in the formatted failure text.
 */
private fun showLoginFailure(context: Context, error: Throwable) {
    Toast.makeText(
        context,
        context.getString(R.string.codex_login_failed, error.message ?: ""),
        Toast.LENGTH_LONG
    ).show()
}
