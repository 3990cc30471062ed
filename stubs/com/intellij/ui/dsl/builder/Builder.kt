// Stand-in for IntelliJ IDEA: the Kotlin UI DSL (panels of rows of cells with bindings and validations).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSeparator
import javax.swing.JTextArea
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

class ValidationInfoBuilder(private val component: JComponent) {
    fun error(message: String) = ValidationInfo(message, component)
}

class Cell<T : JComponent>(val component: T, internal val dialogPanel: DialogPanel, private val groups: MutableMap<String, MutableList<JComponent>>) {
    fun focused() = apply { component.addAncestorListener(object : javax.swing.event.AncestorListener {
        override fun ancestorAdded(event: javax.swing.event.AncestorEvent) { component.requestFocusInWindow() }
        override fun ancestorRemoved(event: javax.swing.event.AncestorEvent) {}
        override fun ancestorMoved(event: javax.swing.event.AncestorEvent) {}
    }) }

    fun horizontallyGrowing() = apply { component.maximumSize = Dimension(Int.MAX_VALUE, component.maximumSize.height) }

    fun verticallyGrowing() = apply { component.maximumSize = Dimension(component.maximumSize.width, Int.MAX_VALUE) }

    /** Components of one group get the width of the widest. */
    fun widthGroup(group: String) = apply {
        // Widths are fixed when a cell joins: a member whose preferred width later grows does not
        // widen the others, unlike IntelliJ's width groups, which the layout keeps in step.
        val members = groups.getOrPut(group) { mutableListOf() }.apply { add(component) }
        val width = members.maxOf { it.preferredSize.width }
        members.forEach { it.preferredSize = Dimension(width, it.preferredSize.height) }
    }

    fun validationOnApply(validation: ValidationInfoBuilder.(T) -> ValidationInfo?) = apply {
        dialogPanel.validations += { ValidationInfoBuilder(component).validation(component) }
    }
}

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> = apply {
    // The getter is read once, here, and no reset callback is added, unlike IntelliJ's bindings,
    // which a reset of the panel reads again.
    component.text = getter()
    dialogPanel.applyCallbacks += { setter(component.text) }
}

fun <T : JTextComponent> Cell<T>.bindText(property: KMutableProperty0<String>): Cell<T> = bindText(property::get, property::set)

fun <T : AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> = apply {
    component.isSelected = getter()
    dialogPanel.applyCallbacks += { setter(component.isSelected) }
}

class Row internal constructor(private val dialogPanel: DialogPanel, private val groups: MutableMap<String, MutableList<JComponent>>, label: String?) {
    val rowPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.X_AXIS); alignmentX = 0f }

    /**
     * The label is just the row's first component, followed by a space; IntelliJ puts row labels
     * in a column of their own.
     */
    init { label?.let { rowPanel.add(JLabel("$it ")) } }

    private fun <T : JComponent> cell(component: T, shown: JComponent = component): Cell<T> {
        rowPanel.add(shown)
        rowPanel.add(Box.createHorizontalStrut(4))
        return Cell(component, dialogPanel, groups)
    }

    fun textField() = cell(com.intellij.ui.components.JBTextField().apply { columns = 20; maximumSize = preferredSize })

    fun textArea(): Cell<JTextArea> {
        val area = JTextArea(4, 40).apply { lineWrap = true; wrapStyleWord = true }
        return cell(area, JScrollPane(area))
    }

    fun checkBox(text: String) = cell(com.intellij.ui.components.JBCheckBox(text))

    fun label(text: String) = cell(JLabel(text))

    fun button(text: String, actionListener: (ActionEvent) -> Unit) = cell(JButton(text).apply { addActionListener(actionListener) })
}

class Panel internal constructor(private val dialogPanel: DialogPanel) {
    private val groups = mutableMapOf<String, MutableList<JComponent>>()

    fun row(label: String? = null, init: Row.() -> Unit): Row =
        Row(dialogPanel, groups, label).apply(init).also { dialogPanel.add(it.rowPanel) }

    fun separator() {
        dialogPanel.add(JSeparator().apply { alignmentX = 0f; maximumSize = Dimension(Int.MAX_VALUE, 4) })
    }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }
