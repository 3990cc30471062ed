// Stand-in for IntelliJ IDEA: a plain text editor that shows collapsed folds as their placeholders.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldingModel
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Font
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTextArea

/**
 * A read-only Swing text area stands in for the editor: each render rewrites the whole text with
 * collapsed folds replaced by their placeholders, and caret offsets are mapped between document
 * and shown text.
 */
class EditorImpl(override val document: Document, override val project: Project?) : UserDataHolderBase(), Editor {
    override val caretModel = CaretModel(this)
    override val foldingModel = FoldingModel(this)
    /**
     * The text area is not editable, so typing never changes the document, unlike an IntelliJ
     * editor.
     */
    override val contentComponent = JTextArea().apply { isEditable = false; font = Font(Font.MONOSPACED, Font.PLAIN, 14) }
    override var isDisposed = false
    private val mouseListeners = mutableListOf<EditorMouseListener>()
    private var rendering = false

    init {
        contentComponent.addCaretListener {
            if (!rendering) caretModel.moveToOffset(visualToOffset(contentComponent.caretPosition))
        }
        contentComponent.addMouseListener(object : MouseAdapter() {
            override fun mouseReleased(e: MouseEvent) {
                val event = EditorMouseEvent(this@EditorImpl, e, EditorMouseEventArea.EDITING_AREA)
                mouseListeners.toList().forEach { it.mouseReleased(event) }
            }
        })
        render()
    }

    private val collapsed get() = foldingModel.allFoldRegions.filter { !it.isExpanded }.sortedBy { it.startOffset }

    /** Shows the document with each collapsed fold replaced by its placeholder. */
    fun render() {
        val text = StringBuilder(document.getText())
        collapsed.reversed().forEach { text.replace(it.startOffset, it.endOffset, it.placeholderText) }
        rendering = true
        contentComponent.text = text.toString()
        contentComponent.caretPosition = offsetToVisual(caretModel.offset).coerceIn(0, text.length)
        rendering = false
    }

    private fun offsetToVisual(offset: Int): Int {
        var shift = 0
        for (region in collapsed) {
            if (offset <= region.startOffset) break
            if (offset < region.endOffset) return region.startOffset + shift
            shift += region.placeholderText.length - (region.endOffset - region.startOffset)
        }
        return offset + shift
    }

    /** A place inside a placeholder stands for the fold's offsets, as a click on a fold does in the IDE. */
    private fun visualToOffset(visual: Int): Int {
        var shift = 0
        for (region in collapsed) {
            val start = region.startOffset + shift
            if (visual < start) break
            if (visual < start + region.placeholderText.length) return region.startOffset + minOf(visual - start, region.endOffset - region.startOffset - 1)
            shift += region.placeholderText.length - (region.endOffset - region.startOffset)
        }
        return visual - shift
    }

    /**
     * leanForward and beforeSoftWrap are ignored; the point is the top-left of the character's box
     * in the text area.
     */
    override fun offsetToXY(offset: Int, leanForward: Boolean, beforeSoftWrap: Boolean): Point =
        contentComponent.modelToView2D(offsetToVisual(offset)).bounds.location

    override fun addEditorMouseListener(listener: EditorMouseListener) { mouseListeners += listener }
}

/** The IDE's preview popup for folds; this editor has none, so it only records whether it is off. */
object FoldingPopupManager {
    private val DISABLED = Key.create<Boolean>("FoldingPopupManager.disabled")
    @JvmStatic fun disableForEditor(editor: com.intellij.openapi.editor.Editor) = editor.putUserData(DISABLED, true)
    @JvmStatic fun enableForEditor(editor: com.intellij.openapi.editor.Editor) = editor.putUserData(DISABLED, null)
}
