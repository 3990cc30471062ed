// Stand-in for IntelliJ IDEA: the editor, its caret and folding models, fold regions and the editor registry.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import java.awt.Point
import java.util.stream.Stream
import javax.swing.JComponent

/**
 * The caret, folding and editor-registry classes here are plain in-memory lists with single carets
 * and none of IntelliJ's checks.
 */
interface Editor : UserDataHolder {
    val document: Document
    val project: Project?
    val caretModel: CaretModel
    val foldingModel: FoldingModel
    val contentComponent: JComponent
    val isDisposed: Boolean
    fun offsetToXY(offset: Int, leanForward: Boolean, beforeSoftWrap: Boolean): Point
    fun addEditorMouseListener(listener: EditorMouseListener)
}

class CaretModel(private val editor: Editor) {
    private val listeners = mutableListOf<CaretListener>()
    var offset = 0
        private set

    fun addCaretListener(listener: CaretListener) { listeners += listener }

    /**
     * The offset is stored as given, without the clamp to the document length that IntelliJ
     * applies.
     */
    fun moveToOffset(offset: Int) {
        if (offset == this.offset) return
        this.offset = offset
        listeners.toList().forEach { it.caretPositionChanged(CaretEvent(editor)) }
    }
}

class FoldRegion(val editor: Editor, val startOffset: Int, val endOffset: Int, val placeholderText: String) {
    var isExpanded = true
        set(value) { field = value; (editor as? EditorImpl)?.render() }
}

class FoldingModel(private val editor: Editor) {
    val allFoldRegions = mutableListOf<FoldRegion>()

    /**
     * Every region is added, with no check for overlapping or out-of-range offsets and no batch
     * folding operation, where IntelliJ would return null for an invalid region.
     */
    fun addFoldRegion(startOffset: Int, endOffset: Int, placeholderText: String) =
        FoldRegion(editor, startOffset, endOffset, placeholderText).also { allFoldRegions += it }

    fun getCollapsedRegionAtOffset(offset: Int): FoldRegion? =
        allFoldRegions.firstOrNull { !it.isExpanded && offset >= it.startOffset && offset < it.endOffset }
}

class EditorFactory {
    private val editors = mutableListOf<Editor>()

    /**
     * An editor stays in the list for good; there is no releaseEditor as in IntelliJ.
     */
    fun createEditor(document: Document, project: Project?): Editor = EditorImpl(document, project).also { editors += it }

    fun editors(document: Document): Stream<Editor> = editors.filter { it.document == document }.stream()

    companion object {
        private val instance = EditorFactory()
        @JvmStatic fun getInstance() = instance
    }
}
