// Stand-in for IntelliJ IDEA: a text field for a whole number within bounds.
package com.intellij.ui.components.fields

import com.intellij.openapi.options.ConfigurationException
import javax.swing.JTextField

class IntegerField(private val valueName: String, private val minValue: Int, private val maxValue: Int) : JTextField(5) {
    private var canBeEmpty = true

    fun setCanBeEmpty(canBeEmpty: Boolean) { this.canBeEmpty = canBeEmpty }

    /** The number in the field, 0 when it holds none. */
    var value: Int
        get() = text.trim().toIntOrNull() ?: 0
        set(value) { text = value.toString() }

    fun validateContent() {
        val content = text.trim()
        if (content.isEmpty()) {
            if (canBeEmpty) return
            throw ConfigurationException("$valueName must not be empty")
        }
        val number = content.toIntOrNull() ?: throw ConfigurationException("$valueName must be a whole number")
        if (number < minValue || number > maxValue) throw ConfigurationException("$valueName must be between $minValue and $maxValue")
    }
}
