/*
 * Hosts the terminal UI as a Compose navigation graph with home, setup and settings routes. On
 * entry it reads a first-launch flag from shared preferences to choose between setup and home, and
 * it may start an update check. The start route is held in state that begins null, so the host
 * first shows home and a later effect switches to setup when needed. While local IME handling is
 * on, the window stops adjusting for the keyboard until the screen leaves composition.
 */
package com.ai.assistance.operit.terminal.main

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ai.assistance.operit.terminal.TerminalEnv
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.ui.SettingsScreen
import com.ai.assistance.operit.terminal.ui.SetupScreen
import com.ai.assistance.operit.terminal.ui.TerminalHome
import com.ai.assistance.operit.terminal.utils.UpdateChecker
import kotlinx.coroutines.launch

/** Main entry point for the Operit Terminal UI. */
@Composable
fun TerminalScreen(
        env: TerminalEnv,
        useLocalImeHandling: Boolean = true,
        checkUpdatesOnEnter: Boolean = true
) {
    val context = LocalContext.current
    // Null when no Activity wraps the context, for example with an application context; every
    // window call below is then skipped.
    val activity = remember(context) { context.findActivity() }
    // The mode comes from the manifest, not the live window, so the restore on dispose returns the
    // declared mode even after this screen overrides it. It is null when no Activity is found (or
    // the package manager cannot tell, as under Robolectric), and then nothing is restored.
    val originalSoftInputMode =
            remember(activity) { activity?.let { runCatching { it.manifestSoftInputMode() }.getOrNull() } }
    val navController = rememberNavController()
    val coroutineScope = rememberCoroutineScope()

    var startDestination: String? by remember { mutableStateOf(null) }

    // Without a key, the manager is fetched only once for the life of this composition.
    val terminalManager = remember { TerminalManager.getInstance(context) }
    val terminalState by terminalManager.terminalState.collectAsState()
    val currentSession = terminalState.currentSession

    val isInstalling = currentSession?.isInitializing ?: false

    val updateChecker = remember { UpdateChecker(context) }

    // While active, the window does not adjust for the IME; the manifest mode is restored on dispose.
    DisposableEffect(activity, originalSoftInputMode, useLocalImeHandling) {
        if (useLocalImeHandling) {
            // The same flag is passed to TerminalHome below.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        onDispose {
            // The flag is checked again because onDispose keeps the value captured when the effect
            // ran; if it was false, nothing was overridden and nothing is restored.
            if (useLocalImeHandling) {
                originalSoftInputMode?.let { mode ->
                    activity?.window?.setSoftInputMode(mode)
                }
            }
        }
    }

    // The Unit key runs this once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        val prefs = context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE)
        // The key is absent on a fresh install, so the default true sends the user to setup.
        val isFirstLaunch = prefs.getBoolean("is_first_launch", true)

        // forceShowSetup wins even after setup has been completed once.
        startDestination =
                if (env.forceShowSetup || isFirstLaunch) {
                    "setup"
                } else {
                    "terminal_home"
                }

        if (checkUpdatesOnEnter) {
            // The job is tied to this composable's scope and is cancelled when the screen leaves
            // composition.
            coroutineScope.launch { updateChecker.checkForUpdates(true) }
        }
    }

    // Until the effect above sets the state, the host starts at the home fallback.
    NavHost(navController = navController, startDestination = startDestination ?: "terminal_home") {
        composable("terminal_home") {
            TerminalHome(
                    env = env,
                    useLocalImeHandling = useLocalImeHandling,
                    onSetupClick = {
                        navController.navigate("setup")
                    },
                    onSettingsClick = {
                        navController.navigate("settings")
                    }
            )
        }
        // Both callbacks clear the first-launch flag; only onSetup also hands the commands to
        // env.onSetup before leaving.
        composable("setup") {
            SetupScreen(
                    onComplete = {
                        val prefs = context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE)
                        prefs.edit().putBoolean("is_first_launch", false).apply()

                        navController.navigate("terminal_home") {
                            // Removing setup from the back stack means Back from home does not
                            // return to setup.
                            popUpTo("setup") { inclusive = true }
                        }
                    },
                    onSetup = { commands ->
                        val prefs = context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE)
                        prefs.edit().putBoolean("is_first_launch", false).apply()
                        
                        env.onSetup(commands)
                        navController.navigate("terminal_home") {
                            popUpTo("setup") { inclusive = true }
                        }
                    }
            )
        }
        composable("settings") {
            SettingsScreen(
                    onBack = {
                        navController.popBackStack()
                    }
            )
        }
    }

    // Once the real start destination is known, switch to it if the host is showing another route.
    LaunchedEffect(startDestination) {
        if (startDestination != null) {
            // With a saved flag, the start is home and matches the fallback, so nothing happens;
            // on first launch, home is replaced by setup.
            if (navController.currentBackStackEntry?.destination?.route != startDestination) {
                // Popping the fallback home entry leaves setup alone on the stack, so Back leaves
                // the graph instead of revealing home.
                navController.navigate(startDestination!!) { popUpTo("terminal_home") { inclusive = true } }
            }
        }
    }
}

/**
 * Follows the baseContext chain through wrappers until it reaches an Activity or a context that
 * wraps nothing.
 */
private tailrec fun Context.findActivity(): Activity? =
        when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.findActivity()
            else -> null
        }

/**
 * Reads the declared mode from the package manager; a lookup failure throws, which the runCatching
 * at the call site turns into null.
 */
private fun Activity.manifestSoftInputMode(): Int {
    // API 33 and up take a ComponentInfoFlags object; older levels use the deprecated int-flags
    // overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager
                .getActivityInfo(
                        componentName,
                        PackageManager.ComponentInfoFlags.of(0)
                )
                .softInputMode
    } else {
        @Suppress("DEPRECATION")
        packageManager.getActivityInfo(componentName, 0).softInputMode
    }
}
