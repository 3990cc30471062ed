// Stand-in for IntelliJ IDEA: editor hints, shown in the editor window's layered pane.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.ui.HintHint
import com.intellij.ui.LightweightHint
import java.awt.Color
import java.awt.Point
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkListener

abstract class HintManager {
    companion object {
        const val ABOVE: Short = 1
        const val HIDE_BY_ANY_KEY = 0x01
        const val HIDE_BY_TEXT_CHANGE = 0x02
        const val HIDE_BY_SCROLLING = 0x20
    }
}

class HintManagerImpl : HintManager() {
    /**
     * This stub ignores timeout, reviveOnEditorChange and the text-change and scrolling flags. It
     * hides the hint only on a mouse press or, with HIDE_BY_ANY_KEY, on a key press, while
     * IntelliJ IDEA honours those flags.
     */
    fun showEditorHint(hint: LightweightHint, editor: Editor, point: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean, hintHint: HintHint) {
        val pane = editor.contentComponent.rootPane?.layeredPane ?: return
        val size = hint.component.preferredSize
        val y = if (hintHint.constraint == ABOVE) point.y - size.height else point.y + editor.contentComponent.getFontMetrics(editor.contentComponent.font).height
        hint.show(pane, point.x - size.width / 2, y)
        val content = editor.contentComponent
        content.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) { hint.hide(); content.removeMouseListener(this) }
        })
        if (flags and HIDE_BY_ANY_KEY != 0) content.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) { hint.hide(); content.removeKeyListener(this) }
        })
    }

    companion object {
        private val instance = HintManagerImpl()
        @JvmStatic fun getInstanceImpl() = instance
        @JvmStatic fun createHintHint(editor: Editor, point: Point, hint: LightweightHint, constraint: Short) = HintHint(constraint)
    }
}

object HintUtil {
    @JvmStatic
    fun createInformationLabel(text: String, hyperlinkListener: HyperlinkListener?, mouseListener: MouseListener?, updatedTextConsumer: Any?): JComponent =
        JEditorPane("text/html", text).apply {
            isEditable = false
            background = Color(0xF7, 0xF7, 0xD0)
            border = BorderFactory.createLineBorder(Color.GRAY)
            hyperlinkListener?.let(::addHyperlinkListener)
            mouseListener?.let(::addMouseListener)
        }
}
