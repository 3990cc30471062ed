/*
 * Holds the plugin's application-wide settings and lets the IDE persist them as XML in the named
 * storage file. getState hands the live instance to the serializer. loadState copies the loaded
 * values into that same instance, so any reference obtained through INSTANCE sees them.
 */
package de.renmetix.intellij.messages.configuration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "de.renmetix.intellij.messages.configuration.MessagesConfigurationState",
        storages = [Storage("MessagesExternalisieren.xml")]
)
data class MessagesConfigurationState(var foldByDefault: Boolean = true,
                                      var prefixEnabled: Boolean = true,
                                      var prefix: String = "\uD83C\uDF0D",
                                      var maxCharsToShowFolded: Int = 80) : PersistentStateComponent<MessagesConfigurationState> {
    override fun getState(): MessagesConfigurationState {
        return this
    }

    override fun loadState(state: MessagesConfigurationState) {
        // The values are copied into this object instead of replacing it, because the platform
        // keeps this instance as the registered service.
        XmlSerializerUtil.copyBean(state, this)
    }

    companion object {
        val INSTANCE: MessagesConfigurationState
            get() = ApplicationManager.getApplication().getService(MessagesConfigurationState::class.java)
    }

}
