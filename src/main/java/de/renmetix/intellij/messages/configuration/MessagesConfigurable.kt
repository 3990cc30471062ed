/*
 * Settings page that binds a MessagesConfigurationComponent to the shared
 * MessagesConfigurationState. createComponent must run first, because the other methods work on
 * the component it stores. isModified compares the four values, apply validates and then copies
 * component into state, and reset copies state into component. After disposeUIResources,
 * isModified reports false while apply and reset throw.
 */
package de.renmetix.intellij.messages.configuration

import com.intellij.openapi.options.Configurable

import javax.swing.JComponent

class MessagesConfigurable : Configurable {
    /**
     * Null before createComponent and again after disposeUIResources.
     */
    private var myConfigComponent: MessagesConfigurationComponent? = null
    
    override fun getDisplayName(): String = "Messages Externalisieren"
    
    override fun createComponent(): JComponent {
        val newComponent = MessagesConfigurationComponent()
        myConfigComponent = newComponent
        return newComponent.panel
    }
    
    override fun isModified(): Boolean {
        val state = MessagesConfigurationState.INSTANCE
        // Without a component there are no edits to save.
        val myConfigComponent = this.myConfigComponent ?: return false
        
        return (state.foldByDefault != myConfigComponent.foldByDefault
                || state.prefixEnabled != myConfigComponent.prefixEnabled
                || state.prefix != myConfigComponent.prefix
                || state.maxCharsToShowFolded != myConfigComponent.maxCharsToShowFolded
               )
    }
    
    override fun apply() {
        val state = MessagesConfigurationState.INSTANCE
        val component = myConfigComponent
                        ?: throw Exception("ConfigComponent existiert unerwarteterweise nicht.")
        // Runs before any assignment, so if validation throws, no state field changes.
        component.validateInputs()
        state.foldByDefault = component.foldByDefault
        state.prefixEnabled = component.prefixEnabled
        state.prefix = component.prefix
        state.maxCharsToShowFolded = component.maxCharsToShowFolded
    }
    
    override fun reset() {
        val state = MessagesConfigurationState.INSTANCE
        val component = myConfigComponent
                        ?: throw Exception("ConfigComponent existiert unerwarteterweise nicht.")
        // Pushes the stored values into the controls, overwriting unsaved edits.
        component.applyConfigState(state)
    }
    
    override fun disposeUIResources() {
        myConfigComponent = null
    }
}
