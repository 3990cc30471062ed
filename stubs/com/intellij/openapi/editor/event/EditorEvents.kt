// Stand-in for IntelliJ IDEA: caret and mouse events of an editor and their listeners.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

class CaretEvent(val editor: Editor)

interface CaretListener {
    fun caretPositionChanged(event: CaretEvent) {}
}

enum class EditorMouseEventArea { EDITING_AREA }

class EditorMouseEvent(val editor: Editor, val mouseEvent: MouseEvent, val area: EditorMouseEventArea) {
    fun consume() = mouseEvent.consume()
}

interface EditorMouseListener {
    fun mouseReleased(event: EditorMouseEvent) {}
}
