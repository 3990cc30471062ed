// Stand-in for IntelliJ IDEA: light hints, hint placement, colours and plain Swing components of the IDE.
package com.intellij.ui

import java.awt.Color
import java.util.EventListener
import java.util.EventObject
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JSeparator
import javax.swing.JLabel
import javax.swing.JPanel
import java.awt.BorderLayout

fun interface HintListener : EventListener {
    fun hintHidden(event: EventObject)
}

class HintHint(val constraint: Short) {
    var showImmediately = false
    var explicitClose = false
    fun setShowImmediately(value: Boolean) = apply { showImmediately = value }
    fun setExplicitClose(value: Boolean) = apply { explicitClose = value }
}

class LightweightHint(val component: JComponent) {
    private val listeners = mutableListOf<HintListener>()
    private var parent: JLayeredPane? = null

    fun addHintListener(listener: HintListener) { listeners += listener }

    /**
     * Unlike IntelliJ's show, this one takes only a layered pane and a position, and puts the
     * component on the pane's popup layer.
     */
    fun show(pane: JLayeredPane, x: Int, y: Int) {
        parent = pane
        component.setBounds(x.coerceAtLeast(0), y.coerceAtLeast(0), component.preferredSize.width, component.preferredSize.height)
        pane.add(component, JLayeredPane.POPUP_LAYER)
        pane.repaint()
    }

    fun hide() {
        val pane = parent ?: return
        parent = null
        pane.remove(component)
        pane.repaint()
        listeners.forEach { it.hintHidden(EventObject(this)) }
    }
}

object ColorUtil {
    @JvmStatic fun toHtmlColor(color: Color) = String.format("#%02x%02x%02x", color.red, color.green, color.blue)
}

class TitledSeparator(text: String) : JPanel(BorderLayout()) {
    init {
        add(JLabel(text), BorderLayout.WEST)
        add(JSeparator(), BorderLayout.CENTER)
    }
}
