// Stand-in for IntelliJ IDEA: UI helpers and the form builder of settings pages.
package com.intellij.util.ui

import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

object UIUtil {
    /**
     * A fixed grey whatever the theme, where IntelliJ's colour follows the current theme.
     */
    @JvmStatic fun getContextHelpForeground(): Color = Color(0x78, 0x78, 0x78)
}

/** Lays out components one under the other, a labelled one beside its label. */
class FormBuilder private constructor() {
    val panel = JPanel(GridBagLayout())
    private var row = 0

    private fun add(component: JComponent, column: Int, width: Int, weighty: Double = 0.0) = apply {
        panel.add(component, GridBagConstraints().apply {
            gridx = column; gridy = row; gridwidth = width; weightx = if (width == 1 && column == 0) 0.0 else 1.0; this.weighty = weighty
            fill = if (weighty > 0) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
            anchor = GridBagConstraints.WEST; insets = Insets(2, 2, 2, 2)
        })
    }

    fun addComponent(component: JComponent) = add(component, 0, 2).also { row++ }

    fun addLabeledComponent(label: String, component: JComponent) = add(JLabel(label), 0, 1).add(component, 1, 1).also { row++ }

    /**
     * topInset is ignored here; IntelliJ's FormBuilder uses it as the gap above the component.
     */
    fun addComponentFillVertically(component: JComponent, topInset: Int) = add(component, 0, 2, 1.0).also { row++ }

    companion object {
        @JvmStatic fun createFormBuilder() = FormBuilder()
    }
}
