package com.ai.assistance.operit

import android.app.Application
import java.io.File
import java.lang.reflect.Modifier

/**
 * The application Robolectric starts for every test (robolectric.properties). Robolectric keeps one
 * class loader for a whole run and gives each test a fresh data directory, so the app's singletons
 * (getInstance holders and preferencesDataStore delegates) would stay bound to an earlier test's
 * context and files. This clears them before each test's application starts.
 */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        singletonHolders.forEach { name ->
            runCatching { clearSingletons(Class.forName(name, false, javaClass.classLoader)) }
        }
    }

    private fun clearSingletons(holder: Class<*>) {
        holder.declaredFields.filter { Modifier.isStatic(it.modifiers) }.forEach { field ->
            field.isAccessible = true
            when {
                field.name == "instance" && field.type == holder -> field.set(null, null)
                field.name.endsWith("\$delegate") -> field.get(null)?.takeIf { it.javaClass.name == DATASTORE_DELEGATE }?.let { delegate ->
                    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
                }
            }
        }
    }

    companion object {
        private const val DATASTORE_DELEGATE = "androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate"

        /** App classes whose bytecode holds a getInstance singleton or a preferencesDataStore delegate. */
        private val singletonHolders: List<String> by lazy {
            val root = listOf(File("classes"), File("target/classes")).first { it.isDirectory }
            root.walkTopDown()
                .filter { it.isFile && it.name.endsWith(".class") && it.path.contains("com/ai/assistance/operit") }
                .filter { file ->
                    val text = String(file.readBytes(), Charsets.ISO_8859_1)
                    text.contains("PreferenceDataStoreDelegateKt") || text.contains("getInstance")
                }
                .map { it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.').removeSuffix("\$Companion") }
                .distinct().toList()
        }
    }
}
