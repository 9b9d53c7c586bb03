/*
 * Draws the app's main frame: a top bar over a body of cached screens, with an optional background
 * image or looping video from the theme settings beneath both. AppContent remembers a screen
 * cache, keep-alive flags, one saveable state holder and a per-route view-model store manager. On
 * each change of route key it runs a CrossfadeTransitionJob, handing it these along with
 * remembered transition state that persists between runs. It publishes the state holder and store
 * manager through composition locals. AppContentScreen reads those locals to give each screen its
 * own saved state and view-models, so it must be composed inside AppContent's provider, or it
 * draws nothing.
 */
package com.ai.assistance.operit.ui.main.components

import android.view.TextureView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.main.TerminalScreen
import com.ai.assistance.operit.terminal.rememberTerminalEnv
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.features.about.screens.AboutScreen
import com.ai.assistance.operit.ui.features.memory.screens.MemoryScreen
import com.ai.assistance.operit.ui.features.performance.PerformanceMonitorScreen
import com.ai.assistance.operit.ui.features.assistant.screens.AssistantConfigScreen
import com.ai.assistance.operit.ui.features.demo.screens.ShizukuDemoScreen
import com.ai.assistance.operit.ui.features.tokenstats.TokenUsageStatisticsScreen
import com.ai.assistance.operit.ui.common.composedsl.ToolPkgComposeDslToolScreen
import com.ai.assistance.operit.ui.features.packages.screens.PackageManagerScreen
import com.ai.assistance.operit.ui.features.chat.screens.AIChatScreen
import com.ai.assistance.operit.ui.features.settings.screens.DisplaySettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.ModelConfigScreen
import com.ai.assistance.operit.ui.features.settings.screens.MnnModelDownloadScreen
import com.ai.assistance.operit.ui.features.settings.screens.CustomEmojiManagementScreen
import com.ai.assistance.operit.ui.features.settings.screens.DataBackupScreen
import com.ai.assistance.operit.ui.features.settings.screens.ToolPermissionSettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.SpeechServicesSettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.ChatHistorySettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.SettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.ThemeSettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.UserPreferencesSettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.CharacterCardManagementScreen
import com.ai.assistance.operit.ui.features.settings.screens.WaifuModeSettingsScreen
import com.ai.assistance.operit.ui.features.settings.screens.PersonaCardGenerationScreen
import com.ai.assistance.operit.ui.features.settings.screens.UserPreferencesGuideScreen
import com.ai.assistance.operit.ui.main.screens.UserPreferencesGuideNavigation
import com.ai.assistance.operit.ui.features.toolbox.screens.ToolboxScreen
import com.ai.assistance.operit.ui.features.workflow.screens.WorkflowDetailScreen
import com.ai.assistance.operit.ui.features.workflow.screens.WorkflowListScreen
import com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions.AppPermissionsScreen
import com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor.ShellExecutorScreen
import com.ai.assistance.operit.ui.features.toolbox.screens.speechtotext.SpeechToTextToolScreen
import com.ai.assistance.operit.ui.features.toolbox.screens.texttospeech.TextToSpeechToolScreen
import com.ai.assistance.operit.ui.features.toolbox.screens.tooltester.ToolTesterScreen
import com.ai.assistance.operit.ui.main.NavigationTransitionSource
import com.ai.assistance.operit.ui.main.TopBarTitleContent
import com.ai.assistance.operit.ui.main.navigation.RouteEntry
import com.ai.assistance.operit.ui.main.navigation.ScreenRouteViewModelStoreOwnerManager
import com.ai.assistance.operit.ui.main.screens.GestureStateHolder
import com.ai.assistance.operit.ui.main.screens.AppPermissionsNavigation
import com.ai.assistance.operit.ui.main.screens.Screen
import com.ai.assistance.operit.ui.main.screens.ShellExecutorNavigation
import com.ai.assistance.operit.ui.main.screens.SpeechToTextNavigation
import com.ai.assistance.operit.ui.main.screens.TerminalNavigation
import com.ai.assistance.operit.ui.main.screens.TextToSpeechNavigation
import com.ai.assistance.operit.ui.main.screens.ToolPkgComposeDslNavigation
import com.ai.assistance.operit.ui.main.screens.UIDebuggerNavigation
import com.ai.assistance.operit.ui.main.screens.WorkflowDetailNavigation
import kotlinx.coroutines.CoroutineScope

/** True for the screen being shown, false for one that is only fading out. */
val LocalIsCurrentScreen: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

/** Route keys whose screens and view-models stay: the alive ones, the kept-alive ones and the current one. */
fun aliveRouteKeys(
    aliveScreenKeys: Set<String>,
    screenKeepAliveCache: SnapshotStateMap<String, Boolean>,
    currentScreenKey: String
): Set<String> = aliveScreenKeys + screenKeepAliveCache.filterValues { it }.keys + currentScreenKey

/**
 * Duration handed to the transition job for drawer-relay transitions; when navigation animation is
 * off the job gets 0 instead.
 */
private const val DRAWER_RELAY_TRANSITION_MILLIS = 220
/**
 * Duration handed to the transition job for ordinary page changes; like the drawer value it
 * becomes 0 when enableNavigationAnimation is false.
 */
private const val PAGE_TRANSITION_MILLIS = 300

/** The top bar (navigation button, title, actions) over the current screen's body. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppContent(
    currentRouteEntry: RouteEntry,
    currentScreen: Screen,
    selectedItem: NavItem?,
    showBottomBar: Boolean,
    isTabletSidebarExpanded: Boolean,
    isLoading: Boolean,
    navController: NavController,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showFpsCounter: Boolean,
    enableNavigationAnimation: Boolean,
    navigationTransitionSource: NavigationTransitionSource,
    onScreenChange: (Screen) -> Unit,
    onToggleSidebar: () -> Unit,
    onNavigateToTokenConfig: () -> Unit,
    onDrawerItemSelected: (Boolean) -> Unit = AppContentBooleanLambda1,
    canGoBack: Boolean,
    onGoBack: () -> Unit,
    isNavigatingBack: Boolean,
    topBarActions: (@Composable RowScope.() -> Unit)?,
    topBarTitleContent: TopBarTitleContent?,
    aliveScreenKeys: Set<String>
) {
    // The tablet layout is the one that shows the sidebar beside the content.
    val useTabletLayout = showBottomBar
    // The route entry's key, not the Screen, identifies a page here: the caches, the keep-alive
    // map and the effect below are all keyed on it.
    val currentScreenKey = currentRouteEntry.key
    val appBarContentColor = MaterialTheme.colorScheme.onSurface
    // Maps route keys to their screen content; it is remembered across recompositions and the same
    // map goes both to the transition job and to the body, which is how content built in one can
    // be drawn by the other.
    val screenCache = remember { mutableStateMapOf<String, @Composable () -> Unit>() }
    // Route key to keep-alive flag; aliveRouteKeys counts only entries whose value is true, so a
    // key mapped to false is treated as absent.
    val screenKeepAliveCache = remember { mutableStateMapOf<String, Boolean>() }
    // A single holder for every screen; AppContentScreen stores each screen's rememberSaveable
    // state under its route key, so returning to a key restores that screen's state.
    val screenStateHolder = rememberSaveableStateHolder()
    val context = LocalContext.current
    // Built once per composition of AppContent; the cast assumes the application context is the
    // Application, which the manager's constructor requires.
    val routeViewModelStoreManager = remember { ScreenRouteViewModelStoreOwnerManager(context.applicationContext as android.app.Application) }
    val userPreferences = remember { UserPreferencesManager.getInstance(context) }
    // Kept as a State rather than delegated, so the title row receives the State and reads it
    // itself; it holds null until the preference flow first emits.
    val customChatTitle = userPreferences.customChatTitle.collectAsState(initial = null)
    // The top bar names the current chat after the screen's title.
    val chatHistoryManager = remember { ChatHistoryManager.getInstance(context) }
    val currentChatId by chatHistoryManager.currentChatIdFlow.collectAsState(initial = null)
    val chatHistories by chatHistoryManager.chatHistoriesFlow.collectAsState(initial = emptyList())
    // Looks up the title of the chat whose id matches the current one; if histories have not
    // loaded yet, or no entry matches (for example a null current id), the title is an empty
    // string.
    val currentChatTitle = chatHistories.firstOrNull { it.id == currentChatId }?.title.orEmpty()
    // The theme's background image or video, drawn under the top bar and the screens.
    val useBackgroundImage by userPreferences.useBackgroundImage.collectAsState(initial = false)
    val backgroundImageUri by userPreferences.backgroundImageUri.collectAsState(initial = null)
    val backgroundImageOpacity by userPreferences.backgroundImageOpacity.collectAsState(initial = 1f)
    val backgroundMediaType by userPreferences.backgroundMediaType.collectAsState(initial = "image")
    // A background needs both the switch and a non-empty URI: with useBackgroundImage true but an
    // empty or null URI this is false and nothing is drawn behind the bar.
    val hasBackgroundImage = useBackgroundImage && !backgroundImageUri.isNullOrEmpty()
    // This state and the five values below it are remembered outside the effect and passed into
    // every transition job, so each run sees what the previous run left, such as the last key and
    // screen it observed; the first run starts from the initial key and screen.
    val lastObservedKey = remember { mutableStateOf(currentScreenKey) }
    val lastObservedScreen = remember { mutableStateOf(currentScreen) }
    val transitionAllowsCrossfade = remember { mutableStateOf(true) }
    val transitionFromKey = remember { mutableStateOf<String?>(null) }
    val pendingRemovalKey = remember { mutableStateOf<String?>(null) }
    val isTransitioning = remember { mutableStateOf(false) }
    // Runs on every composition, so the current key is always flagged before any transition job
    // starts and is counted by aliveRouteKeys even while a transition is still pending.
    screenKeepAliveCache[currentScreenKey] = true

    // Restarts only when the route key changes, cancelling any run still in progress; the other
    // arguments are captured at launch, so a later change to isNavigatingBack or aliveScreenKeys
    // alone does not start a new run.
    LaunchedEffect(currentScreenKey) {
        // With navigation animation disabled both durations passed here are 0, while with it on
        // they are 220 and 300.
        CrossfadeTransitionJob(
            currentScreenKey, currentScreen, isNavigatingBack, screenCache, screenKeepAliveCache,
            screenStateHolder, routeViewModelStoreManager, useTabletLayout, navigationTransitionSource,
            if (enableNavigationAnimation) DRAWER_RELAY_TRANSITION_MILLIS else 0,
            if (enableNavigationAnimation) PAGE_TRANSITION_MILLIS else 0,
            lastObservedKey, lastObservedScreen, transitionAllowsCrossfade, transitionFromKey,
            pendingRemovalKey, isTransitioning, aliveScreenKeys
        ).run()
    }

    // Without these two providers AppContentScreen finds null locals and returns without drawing,
    // so every screen must be composed beneath this point.
    CompositionLocalProvider(
        LocalScreenStateHolder provides screenStateHolder,
        LocalRouteViewModelStoreManager provides routeViewModelStoreManager
    ) {
    Box(modifier = Modifier.fillMaxSize()) {
    // Declared first in the Box, so the background is drawn beneath the column holding the bar and
    // screens, faded by the chosen opacity.
    if (hasBackgroundImage) {
        val backgroundModifier = Modifier.fillMaxSize().alpha(backgroundImageOpacity).testTag("app_background")
        // Only the exact type "video" plays a video; any other value, including the default
        // "image", is loaded as a cropped image. The URI is non-null here because
        // hasBackgroundImage requires a non-empty one.
        if (backgroundMediaType == "video") AppBackgroundVideo(backgroundImageUri!!, backgroundModifier)
        else AsyncImage(model = backgroundImageUri, contentDescription = null, modifier = backgroundModifier, contentScale = ContentScale.Crop)
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // The bar's container colour is set to transparent below, so any background image or video
        // stays visible behind it.
        TopAppBar(
            modifier = Modifier.fillMaxWidth(),
            navigationIcon = {
                AppContentNavButton(
                    canGoBack, onGoBack, useTabletLayout, onToggleSidebar, scope, drawerState,
                    isTabletSidebarExpanded, appBarContentColor
                )()
            },
            title = {
                CompositionLocalProvider(LocalAppBarContentColor provides appBarContentColor) {
                    // Custom title content, when given, replaces the default title row entirely,
                    // including the chat title.
                    if (topBarTitleContent != null) {
                        androidx.compose.foundation.layout.Row { topBarTitleContent() }
                    } else {
                        // When no nav item is selected the current screen's own nav item is used
                        // for the title.
                        AppContentTitleRow(
                            currentScreen, selectedItem ?: currentScreen.navItem, appBarContentColor,
                            currentChatTitle, customChatTitle
                        )()
                    }
                }
            },
            actions = { topBarActions?.invoke(this) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // Nav item changes reported by screens are dropped here, and gesture-consumed events
            // go to the shared GestureStateHolder rather than to a caller.
            AppContentBodyLambda(
                isLoading = isLoading,
                screenCache = screenCache,
                currentScreenKey = currentScreenKey,
                currentScreen = currentScreen,
                showFpsCounter = showFpsCounter,
                navController = navController,
                onScreenChange = onScreenChange,
                onNavItemChange = {},
                onGoBack = onGoBack,
                hasBackgroundImage = hasBackgroundImage,
                onLoading = AppContentBooleanLambda3,
                onError = AppContentStringLambda2,
                onGestureConsumed = { GestureStateHolder.setChatScreenGestureConsumed(it) }
            )()
        }
    }
    }
    }
}

/** The theme's background video: muted and looping as the theme settings say. */
@Composable
private fun AppBackgroundVideo(uri: String, modifier: Modifier) {
    // The player settings are read from the same preference store as the background choice.
    val context = LocalContext.current
    val userPreferences = remember { UserPreferencesManager.getInstance(context) }
    // Both muted and loop default to true until the preference flows emit.
    val muted by userPreferences.videoBackgroundMuted.collectAsState(initial = true)
    val loop by userPreferences.videoBackgroundLoop.collectAsState(initial = true)
    // The player is rebuilt only when the URI changes; it is set to play as soon as it is ready,
    // and prepare starts loading the media.
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            playWhenReady = true
            prepare()
        }
    }
    // Volume and repeat mode are reapplied on every recomposition, so toggling mute or loop takes
    // effect on the running player without rebuilding it.
    player.volume = if (muted) 0f else 1f
    player.repeatMode = if (loop) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    // Keyed on the player, so a new URI disposes the old player and releases it, and leaving
    // composition releases the current one.
    DisposableEffect(player) { onDispose { player.release() } }
    // An AndroidView's factory runs only once, so key(player) forces a fresh TextureView attached
    // to the new player whenever it is replaced.
    key(player) { AndroidView(factory = { TextureView(it).also { view -> player.setVideoTextureView(view) } }, modifier = modifier) }
}

/**
 * Default null; AppContent provides the real holder, and AppContentScreen treats null as a signal
 * to draw nothing.
 */
private val LocalScreenStateHolder = compositionLocalOf<SaveableStateHolder?> { null }
/**
 * Default null, like the state holder local; it is provided by AppContent alongside it.
 */
private val LocalRouteViewModelStoreManager = compositionLocalOf<ScreenRouteViewModelStoreOwnerManager?> { null }

/**
 * Shows one screen, with its own saved state and view-models. A screen whose code isn't in the
 * app yet shows nothing.
 */
@Composable
fun AppContentScreen(
    screen: Screen,
    navController: NavController,
    onScreenChange: (Screen) -> Unit,
    onNavItemChange: (NavItem) -> Unit,
    onGoBack: () -> Unit,
    hasBackgroundImage: Boolean,
    onLoading: (Boolean) -> Unit,
    onError: (String) -> Unit,
    onGestureConsumed: (Boolean) -> Unit
) {
    // Both locals are read here; if AppContent has not provided either one, the early return below
    // leaves this screen empty.
    val stateHolder = LocalScreenStateHolder.current
    // The store owner is requested from the manager by the screen's key, so view-models belong to
    // that route rather than to the activity.
    val viewModelStoreOwner = LocalRouteViewModelStoreManager.current?.ownerFor(screen.key)
    if (stateHolder == null || viewModelStoreOwner == null) return
    // Any view-model obtained inside this block resolves against the route's owner.
    CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
        // Saved state is stored under the screen's key, so two routes with different keys keep
        // separate rememberSaveable values even for the same screen type.
        stateHolder.SaveableStateProvider(screen.key) {
            // Fixed screens match by equality; those carrying data (ToolPkgComposeDsl,
            // UserPreferencesGuide, WorkflowDetail) match by type and pass their fields on. Any
            // screen not listed falls to the final branch and shows an empty full-size box.
            when (screen) {
                Screen.AiChat -> AIChatScreen(onScreenChange = onScreenChange, onGestureConsumed = onGestureConsumed)
                Screen.Settings -> SettingsScreen(onScreenChange = onScreenChange)
                Screen.MemoryBase -> MemoryScreen()
                Screen.Packages -> PackageManagerScreen()
                Screen.About -> AboutScreen()
                Screen.ShellExecutor -> ShellExecutorScreen()
                Screen.ToolTester -> ToolTesterScreen()
                // Choosing MNN model download from model config navigates through the same
                // onScreenChange that every other screen here uses.
                Screen.ModelConfig -> ModelConfigScreen(onBackPressed = onGoBack, navigateToMnnModelDownload = { onScreenChange(Screen.MnnModelDownload) })
                Screen.MnnModelDownload -> MnnModelDownloadScreen()
                Screen.CustomEmojiManagement -> CustomEmojiManagementScreen()
                Screen.ThemeSettings -> ThemeSettingsScreen()
                Screen.DisplaySettings -> DisplaySettingsScreen()
                Screen.DataBackup -> DataBackupScreen()
                Screen.ToolPermissionSettings -> ToolPermissionSettingsScreen()
                Screen.SpeechServicesSettings -> SpeechServicesSettingsScreen()
                Screen.ChatHistorySettings -> ChatHistorySettingsScreen()
                Screen.TextToSpeech -> TextToSpeechToolScreen(navController)
                Screen.SpeechToText -> SpeechToTextToolScreen(navController)
                is Screen.ToolPkgComposeDsl -> ToolPkgComposeDslToolScreen(screen.containerPackageName, screen.uiModuleId, screen.getTitle())
                Screen.AppPermissions -> AppPermissionsScreen()
                // Token statistics and token config both show the same usage statistics screen.
                Screen.TokenStatistics, Screen.TokenConfig -> TokenUsageStatisticsScreen()
                Screen.ShizukuCommands -> ShizukuDemoScreen()
                Screen.AssistantConfig -> AssistantConfigScreen()
                Screen.PerformanceMonitor -> PerformanceMonitorScreen()
                Screen.UIDebugger -> com.ai.assistance.operit.ui.features.toolbox.screens.uidebugger.UIDebuggerScreen()
                Screen.FileManager -> com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.FileManagerScreen()
                Screen.ProcessLimitRemover -> com.ai.assistance.operit.ui.features.toolbox.screens.ProcessLimitRemoverToolScreen(navController)
                Screen.UserPreferencesSettings -> UserPreferencesSettingsScreen(
                    onOpenMemory = { onScreenChange(Screen.MemoryBase) },
                    onOpenGuide = UserPreferencesGuideNavigation(onScreenChange)
                )
                is Screen.UserPreferencesGuide -> UserPreferencesGuideScreen(screen.profileName, screen.profileId)
                Screen.CharacterCards -> CharacterCardManagementScreen(onGeneratePersona = { onScreenChange(Screen.PersonaCardGeneration) })
                Screen.PersonaCardGeneration -> PersonaCardGenerationScreen()
                Screen.WaifuModeSettings -> WaifuModeSettingsScreen()
                // The terminal's environment is remembered from the shared TerminalManager
                // instance for this context.
                Screen.Terminal -> {
                    val context = LocalContext.current
                    TerminalScreen(env = rememberTerminalEnv(TerminalManager.getInstance(context)))
                }
                // Each toolbox entry leads back through onScreenChange, either via a navigation
                // helper or by naming the target screen directly.
                Screen.Toolbox -> ToolboxScreen(
                    onTerminalSelected = TerminalNavigation(onScreenChange),
                    onShellExecutorSelected = ShellExecutorNavigation(onScreenChange),
                    onAppPermissionsSelected = AppPermissionsNavigation(onScreenChange),
                    onSpeechToTextSelected = SpeechToTextNavigation(onScreenChange),
                    onTextToSpeechSelected = TextToSpeechNavigation(onScreenChange),
                    onUIDebuggerSelected = UIDebuggerNavigation(onScreenChange),
                    onToolTesterSelected = { onScreenChange(Screen.ToolTester) },
                    onPerformanceMonitorSelected = { onScreenChange(Screen.PerformanceMonitor) },
                    onFileManagerSelected = { onScreenChange(Screen.FileManager) },
                    onProcessLimitRemoverSelected = { onScreenChange(Screen.ProcessLimitRemover) },
                    onToolPkgComposeDslSelected = ToolPkgComposeDslNavigation(onScreenChange)
                )
                // Opening a workflow goes through WorkflowDetailNavigation, which receives
                // onScreenChange, so the detail screen arrives as a new route.
                Screen.Workflow -> WorkflowListScreen(onNavigateToDetail = WorkflowDetailNavigation(onScreenChange))
                is Screen.WorkflowDetail -> WorkflowDetailScreen(workflowId = screen.workflowId)
                else -> Box(modifier = Modifier.fillMaxSize())
            }
        }
    }
}
