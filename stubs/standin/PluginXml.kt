// Stand-in for IntelliJ IDEA: reads the plug-in's plugin.xml, creates the classes it registers and persists their state.
package standin

import com.intellij.openapi.util.text.StringUtil
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.core.CoreApplicationEnvironment
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.options.Configurable
import org.w3c.dom.Element
import java.beans.Introspector
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory

object PluginXml {
    private val root: Element = javaClass.getResourceAsStream("/META-INF/plugin.xml").use {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
    }
    private val persistent = mutableListOf<PersistentStateComponent<*>>()

    private fun elements(tag: String): List<Element> = root.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    private fun create(className: String): Any = Class.forName(className.trim()).getDeclaredConstructor().newInstance()

    private fun child(element: Element, tag: String) = element.getElementsByTagName(tag).item(0)?.textContent

    val intentions: List<IntentionAction> by lazy { elements("intentionAction").map { create(child(it, "className")!!) as IntentionAction } }

    val foldingBuilders: Map<String, FoldingBuilderEx> by lazy {
        // Each language keeps one builder, the last declared for it, whereas the IDE combines
        // every folding builder registered for a language; the hint providers below are kept the
        // same way.
        elements("lang.foldingBuilder").associate { it.getAttribute("language") to create(it.getAttribute("implementationClass")) as FoldingBuilderEx }
    }

    val inlayHintsProviders: Map<String, InlayHintsProvider> by lazy {
        elements("codeInsight.declarativeInlayProvider").associate { it.getAttribute("language") to create(it.getAttribute("implementationClass")) as InlayHintsProvider }
    }

    val configurables: List<Configurable> by lazy { elements("applicationConfigurable").map { create(it.getAttribute("instance")) as Configurable } }

    fun registerActions() = elements("action").forEach {
        val action = create(it.getAttribute("class")) as AnAction
        action.templatePresentation.text = it.getAttribute("text")
        ActionManager.getInstance().registerAction(it.getAttribute("id"), action)
    }

    private val configFolder: Path get() = Path.of(System.getProperty("idea.config.path", System.getProperty("user.home") + "/.messages-ide/config"), "options")

    private fun storage(component: Any) = component.javaClass.getAnnotation(State::class.java)?.let { state ->
        state.name to configFolder.resolve(state.storages.first().value)
    }

    /** Creates the application services and loads the stored state of the persistent ones. */
    fun registerApplicationServices(environment: CoreApplicationEnvironment) = elements("applicationService").forEach {
        // Every service is created here at once, whereas the IDE creates an application service
        // only when it is first requested.
        val service = create(it.getAttribute("serviceImplementation"))
        val serviceInterface = it.getAttribute("serviceInterface").ifEmpty { null }?.let(Class<*>::forName) ?: service.javaClass
        @Suppress("UNCHECKED_CAST")
        if (service is PersistentStateComponent<*>) {
            persistent += service
            val (_, file) = storage(service) ?: return@forEach
            // Nothing is called when no stored file exists, while the IDE calls noStateLoaded in
            // that case.
            if (Files.exists(file)) (service as PersistentStateComponent<Any>).loadState(readBean(file, service.getState()!!.javaClass))
        }
        @Suppress("UNCHECKED_CAST")
        environment.registerApplicationService(serviceInterface as Class<Any>, service)
    }

    private fun properties(type: Class<*>) = Introspector.getBeanInfo(type).propertyDescriptors.filter { it.readMethod != null && it.writeMethod != null }

    private fun readBean(file: Path, type: Class<*>): Any {
        val options = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getElementsByTagName("option")
        val values = (0 until options.length).map { options.item(it) as Element }.associate { it.getAttribute("name") to it.getAttribute("value") }
        val bean = type.getDeclaredConstructor().newInstance()
        properties(type).forEach { property ->
            val value = values[property.name] ?: return@forEach
            property.writeMethod.invoke(bean, when (property.propertyType) {
                Boolean::class.javaPrimitiveType -> value.toBoolean()
                Int::class.javaPrimitiveType -> value.toInt()
                else -> value
            })
        }
        return bean
    }

    /** Writes the state of every persistent service into its file in the config folder, as the IDE does on exit. */
    fun saveSettings() = persistent.forEach { component ->
        val (name, file) = storage(component) ?: return@forEach
        val state = component.getState() ?: return@forEach
        val options = properties(state.javaClass).joinToString("") { "    <option name=\"${it.name}\" value=\"${StringUtil.escapeXmlEntities(it.readMethod.invoke(state).toString())}\" />\n" }
        Files.createDirectories(file.parent)
        Files.writeString(file, "<application>\n  <component name=\"$name\">\n$options  </component>\n</application>\n")
    }
}
