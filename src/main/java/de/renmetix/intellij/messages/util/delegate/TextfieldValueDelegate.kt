/*
 * Backs a String property with a JTextField and keeps no copy: every read returns the field's
 * current text, and every write replaces it.
 */
package de.renmetix.intellij.messages.util.delegate

import javax.swing.JTextField
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes the text of the given field.
 */
class TextfieldValueDelegate(private val textField: JTextField) : ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String = textField.text

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        textField.text = value
    }
}
