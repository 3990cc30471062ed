/*
 * Shows a small hint with links to expand or edit a collapsed fold whenever the caret sits in a
 * fold that EditMessagesAction accepts. One listener is attached per editor, guarded by a
 * user-data flag. It reacts to mouse releases at once and to caret moves after a delay. Both paths
 * build HTML links from the registered actions and show them above the middle of the fold. A
 * clicked link runs the matching action. While the hint is open, the folding popup is disabled for
 * that editor, and it is re-enabled when the hint closes.
 */
package de.renmetix.intellij.messages.foldings

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.impl.FoldingPopupManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.LightweightHint
import com.intellij.util.Alarm
import com.intellij.util.ui.UIUtil

import java.awt.Point

import javax.swing.JComponent
import javax.swing.SwingUtilities
import javax.swing.event.HyperlinkEvent

/**
 * The class responsible for displaying a tooltip hint
 * with typical actions for a folded element.
 *
 */
class EditMessageValueTooltipManager private constructor(editor: Editor) : EditorMouseListener, CaretListener {
    /**
     * Shared by both listeners, so a new click or caret move cancels any pending delayed hint and
     * at most one request waits at a time.
     */
    private val myAlarm = Alarm()

    /**
     * The editor's listener lists keep this instance reachable, since initializeForEditor discards
     * the object it constructs.
     */
    init {
        editor.caretModel.addCaretListener(this)
        editor.addEditorMouseListener(this)
    }

    override fun mouseReleased(event: EditorMouseEvent) {
        val editor = event.editor
        if (event.area == EditorMouseEventArea.EDITING_AREA && shouldShowTooltip(editor)) {
            // Pending delayed hints are cancelled here so the same hint is not shown a second time
            // after this immediate one.
            event.consume()
            myAlarm.cancelAllRequests()
            showTooltip(editor)
        }
    }

    override fun caretPositionChanged(event: CaretEvent) {
        myAlarm.cancelAllRequests()
        val editor = event.editor
        if (shouldShowTooltip(editor)) {
            // For example, three caret moves within 500 ms leave only the last request, so the
            // hint appears 500 ms after the caret stops.
            myAlarm.addRequest({ showTooltip(editor) }, TOOLTIP_DELAY_MS)
        }
    }

    companion object {
        private val INITIALIZED = Key.create<Boolean>("MessageEditTooltipManager")
        private const val TOOLTIP_DELAY_MS = 500L

        // Triggered from EditMessagesAction.registerFoldedElement
        fun initializeForDocument(document: Document) {
            EditorFactory.getInstance().editors(document).forEach { editor -> initializeForEditor(editor) }
        }

        private fun initializeForEditor(editor: Editor) {
            // A second call for the same editor finds the flag and attaches no more listeners.
            if (editor.getUserData(INITIALIZED) != null) return
            editor.putUserData(INITIALIZED, true)
            EditMessageValueTooltipManager(editor)
        }

        private fun shouldShowTooltip(editor: Editor): Boolean {
            return EditMessagesAction.isEnabled(editor)
        }

        private fun showTooltip(editor: Editor) {
            val fullRepresentationHintText = listOf(
                createActionText("ExpandRegion", "expand"),
                createActionText(EditMessagesAction.ID, "edit")
            )

            val hintText = StringUtil.join(fullRepresentationHintText, "&nbsp;&nbsp;&nbsp;&nbsp;")

            if (hintText.isEmpty()) return

            val component = HintUtil.createInformationLabel(
                "<html>$hintText",
                { e: HyperlinkEvent ->
                    if (e.eventType === HyperlinkEvent.EventType.ACTIVATED) {
                        val description = e.description
                        // Maps the link href back to an action id; any other href is ignored.
                        val actionId = if (description == "expand") {
                            "ExpandRegion"
                        } else if (description == "edit") {
                            EditMessagesAction.ID
                        }
                        else null

                        if (actionId != null) {
                            val action = ActionManager.getInstance().getAction(actionId)
                            if (action != null) {
                                ActionUtil.invokeAction(action, editor.contentComponent, "unknown", e.inputEvent, null)
                            }
                        }
                    }
                },
                null,
                null
            )
            showTooltip(editor, component, false)
        }

        /**
         * Returns null if the action is not registered or has no template text. Otherwise returns
         * a link with the given href, followed by the first keyboard shortcut in the context-help
         * colour.
         */
        private fun createActionText(actionId: String, href: String): String? {
            val action = ActionManager.getInstance().getAction(actionId) ?: return null


            val actionShortcutText = HtmlChunk.span(
                "color:" + ColorUtil.toHtmlColor(UIUtil.getContextHelpForeground())
            ).addText(
                KeymapUtil.getFirstKeyboardShortcutText(action)
            )

            val actionTemplateText = action.templateText ?: return null

            val actionText = HtmlBuilder()
                .appendLink(href, actionTemplateText)
                .append(" ")
                .append(actionShortcutText)

            return actionText.toString()
        }

        private fun showTooltip(editor: Editor, component: JComponent, tenacious: Boolean): LightweightHint? {
            if (editor.isDisposed) return null

            // No hint is shown unless the caret is inside a collapsed region, which may no longer
            // be true when a delayed request runs.
            val foldRegion = editor.foldingModel.getCollapsedRegionAtOffset(editor.caretModel.offset) ?: return null

            val editorComponent = editor.contentComponent
            val pane = editorComponent.rootPane ?: return null

            val startPoint = editor.offsetToXY(foldRegion.startOffset, true, false)
            val endPoint = editor.offsetToXY(foldRegion.endOffset, false, true)
            // Centres the hint over the fold on the fold's first line; for example, start x 100
            // and end x 300 give x 200.
            val workPoint = Point((startPoint.x + endPoint.x) / 2, startPoint.y)

            val point = SwingUtilities.convertPoint(editorComponent, workPoint, pane.layeredPane)

            val hint = LightweightHint(component)
            val hintHint = HintManagerImpl.createHintHint(editor, point, hint, HintManager.ABOVE)
                .setShowImmediately(true)

            // Scrolling or a text change always hides the hint. Non-tenacious hints also close on
            // any key press, while tenacious ones need an explicit close.
            var flags = HintManager.HIDE_BY_TEXT_CHANGE or HintManager.HIDE_BY_SCROLLING
            if (tenacious) {
                hintHint.setExplicitClose(true)
            } else {
                flags = flags or HintManager.HIDE_BY_ANY_KEY
            }

            // The listener turns the folding popup back on when this hint is hidden, so it stays
            // off only while the hint is shown.
            FoldingPopupManager.disableForEditor(editor)
            hint.addHintListener { FoldingPopupManager.enableForEditor(editor) }
            HintManagerImpl.getInstanceImpl().showEditorHint(hint, editor, point, flags, 0, false, hintHint)

            return hint
        }
    }
}
