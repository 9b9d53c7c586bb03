/*
 * Defines the closed set of screens as a sealed class: fixed screens are objects, and screens that
 * carry arguments are data classes whose key folds those arguments into the route id. Each screen
 * names the drawer item it belongs to, so sub-screens keep their parent item highlighted. The
 * companion maps a drawer item to its top screen and rebuilds a screen from a route id plus string
 * arguments. A small holder shares whether the chat screen has claimed a horizontal drag.
 */
package com.ai.assistance.operit.ui.main.screens

import com.ai.assistance.operit.ui.common.NavItem

/**
 * Every screen the app can show. [routeId] names the screen's route, [key] tells apart two open
 * screens of one route (a screen with arguments), and [navItem] is the drawer item it belongs to.
 */
sealed class Screen(val routeId: String, val navItem: NavItem) {
    /**
     * By default the key is the route id, so a fixed screen has exactly one key; screens with
     * arguments override it so that two open copies stay apart.
     */
    open val key: String get() = routeId

    /** Screens with their own titles return them here; the others show their drawer item's title. */
    open fun getTitle(): String = ""

    /** Both screens of a switch must take part for it to fade; the others switch at once. */
    open val participatesInCrossfadeTransition: Boolean get() = true

    /**
     * Top-level screens, one per drawer item; Screen.of maps each item back to one of these.
     */
    object AiChat : Screen("ai_chat", NavItem.AiChat)
    object MemoryBase : Screen("memory_base", NavItem.MemoryBase)
    object Packages : Screen("packages", NavItem.Packages)
    object Workflow : Screen("workflow", NavItem.Workflow)
    object Toolbox : Screen("toolbox", NavItem.Toolbox)
    object AssistantConfig : Screen("assistant_config", NavItem.AssistantConfig)
    object TokenStatistics : Screen("token_statistics", NavItem.TokenStatistics)
    object Settings : Screen("settings", NavItem.Settings)
    object About : Screen("about", NavItem.About)

    /**
     * Sub-screens point at a parent drawer item, so opening one keeps that item selected in the
     * drawer.
     */
    object ModelConfig : Screen("model_config", NavItem.Settings)
    object UserPreferencesSettings : Screen("user_preferences_settings", NavItem.Settings)
    object ToolPermissionSettings : Screen("tool_permission_settings", NavItem.Settings)
    object ChatHistorySettings : Screen("chat_history_settings", NavItem.Settings)
    object SpeechServicesSettings : Screen("speech_services_settings", NavItem.Settings)
    object DataBackup : Screen("data_backup", NavItem.Settings)
    object DisplaySettings : Screen("display_settings", NavItem.Settings)
    object CharacterCards : Screen("character_cards", NavItem.Settings)
    object WaifuModeSettings : Screen("waifu_mode_settings", NavItem.Settings)
    object PersonaCardGeneration : Screen("persona_card_generation", NavItem.Settings)
    object MnnModelDownload : Screen("mnn_model_download", NavItem.Settings)

    object AppPermissions : Screen("app_permissions", NavItem.Toolbox)
    object AutoGlmOneClick : Screen("auto_glm_one_click", NavItem.Toolbox)
    object AutoGlmTool : Screen("auto_glm_tool", NavItem.Toolbox)
    object CustomEmojiManagement : Screen("custom_emoji_management", NavItem.Settings)
    object FFmpegToolbox : Screen("ffmpeg_toolbox", NavItem.Toolbox)
    object HtmlPackager : Screen("html_packager", NavItem.Toolbox)
    object Logcat : Screen("logcat", NavItem.Toolbox)
    object ShellExecutor : Screen("shell_executor", NavItem.Toolbox)
    /**
     * Unlike its neighbours, this screen has its own drawer item, and that is the item the drawer
     * puts the permission badge on.
     */
    object ShizukuCommands : Screen("shizuku_commands", NavItem.ShizukuCommands)
    object SpeechToText : Screen("speech_to_text", NavItem.Toolbox)
    object SqlViewer : Screen("sql_viewer", NavItem.Toolbox)
    object Terminal : Screen("terminal", NavItem.Toolbox)
    object TextToSpeech : Screen("text_to_speech", NavItem.Toolbox)
    object ThemeSettings : Screen("theme_settings", NavItem.Settings)
    object TokenConfig : Screen("token_config", NavItem.Settings)
    object UIDebugger : Screen("ui_debugger", NavItem.Toolbox)
    object ToolTester : Screen("tool_tester", NavItem.Toolbox)
    object PerformanceMonitor : Screen("performance_monitor", NavItem.Toolbox)
    object FileManager : Screen("file_manager", NavItem.Toolbox)
    object ProcessLimitRemover : Screen("process_limit_remover", NavItem.Toolbox)

    /**
     * Key example: container "pkg.a" with module "main" gives "toolpkg_compose_dsl/pkg.a/main", so
     * two modules of one package are separate entries. The getter is renamed because a val named
     * title would compile to a getTitle() that clashes with the override below.
     */
    data class ToolPkgComposeDsl(
        val containerPackageName: String,
        val uiModuleId: String,
        @get:JvmName("titleText") val title: String
    ) : Screen("toolpkg_compose_dsl", NavItem.Packages) {
        override val key: String get() = "$routeId/$containerPackageName/$uiModuleId"
        override fun getTitle(): String = title
    }

    /**
     * The key uses profileId rather than the name, so two profiles that share a name stay apart,
     * while the title still shows the name.
     */
    data class UserPreferencesGuide(val profileName: String, val profileId: String) :
        Screen("user_preferences_guide", NavItem.Settings) {
        override val key: String get() = "$routeId/$profileId"
        override fun getTitle(): String = profileName
    }

    /**
     * getTitle is not overridden, so the title is empty and the Workflow item's title is shown
     * under the base rule.
     */
    data class WorkflowDetail(val workflowId: String) : Screen("workflow_detail", NavItem.Workflow) {
        override val key: String get() = "$routeId/$workflowId"
    }

    /**
     * fromRoute fills missing arguments with empty strings instead of failing: "workflow_detail"
     * with no workflowId gives WorkflowDetail("") with key "workflow_detail/". Other ids are
     * matched against the object subclasses by reflection. Data classes have no object instance
     * and are skipped, so an unknown id returns null.
     */
    companion object {
        /** The screen a drawer item opens. */
        fun of(item: NavItem): Screen = when (item) {
            // The when has no else, so the compiler requires a branch for every NavItem; a new
            // item will not compile until it is mapped here.
            NavItem.AiChat -> AiChat
            NavItem.MemoryBase -> MemoryBase
            NavItem.Packages -> Packages
            NavItem.Workflow -> Workflow
            NavItem.Toolbox -> Toolbox
            NavItem.AssistantConfig -> AssistantConfig
            NavItem.TokenStatistics -> TokenStatistics
            NavItem.ShizukuCommands -> ShizukuCommands
            NavItem.Settings -> Settings
            NavItem.About -> About
        }

        /** The screen of a route with its arguments, or null for an unknown route. */
        fun fromRoute(routeId: String, arguments: Map<String, String>): Screen? = when (routeId) {
            "toolpkg_compose_dsl" -> ToolPkgComposeDsl(
                arguments["containerPackageName"].orEmpty(),
                arguments["uiModuleId"].orEmpty(),
                arguments["title"].orEmpty()
            )
            "user_preferences_guide" -> UserPreferencesGuide(
                arguments["profileName"].orEmpty(),
                arguments["profileId"].orEmpty()
            )
            "workflow_detail" -> WorkflowDetail(arguments["workflowId"].orEmpty())
            else -> Screen::class.sealedSubclasses.mapNotNull { it.objectInstance }
                .firstOrNull { it.routeId == routeId }
        }
    }
}

/** Lets the chat screen claim horizontal drags so that they don't open the drawer. */
object GestureStateHolder {
    /**
     * Volatile makes a write from one thread visible to reads on any other thread without locking.
     */
    @Volatile
    private var chatScreenGestureConsumed = false

    fun setChatScreenGestureConsumed(consumed: Boolean) {
        chatScreenGestureConsumed = consumed
    }

    fun isChatScreenGestureConsumed(): Boolean = chatScreenGestureConsumed
}
