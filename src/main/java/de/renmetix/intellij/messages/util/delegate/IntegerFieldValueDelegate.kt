/*
 * Backs an Int property with an IntegerField and keeps no copy: every read returns the field's
 * current value, and every write sets it on the field.
 */
package de.renmetix.intellij.messages.util.delegate

import com.intellij.ui.components.fields.IntegerField
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes the value of the given field.
 */
class IntegerFieldValueDelegate(private val integerField: IntegerField) : ReadWriteProperty<Any?, Int> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int = integerField.value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        integerField.value = value
    }
}
