/*
 * Backs a Boolean property with a check box and keeps no copy: every read returns the box's
 * current isSelected, and every write changes it at once.
 */
package de.renmetix.intellij.messages.util.delegate

import javax.swing.JCheckBox
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes the isSelected of the given field.
 */
class CheckBoxValueDelegate(private val checkBox: JCheckBox) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = checkBox.isSelected

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        checkBox.isSelected = value
    }
}
