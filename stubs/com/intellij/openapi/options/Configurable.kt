// Stand-in for IntelliJ IDEA: a settings page and the error that refuses its input.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
    fun getDisplayName(): String
    fun createComponent(): JComponent?
    fun isModified(): Boolean
    fun apply()
    fun reset() {}
    fun disposeUIResources() {}
}

class ConfigurationException(message: String) : Exception(message)
