// Stand-in for IntelliJ IDEA: dialogs (real Swing windows), message boxes, and the panel and validation results of the UI DSL.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.UIManager

class ValidationInfo(val message: String, val component: JComponent?)

/** The panel of the UI DSL: applies its bindings and validates its fields. */
class DialogPanel : JPanel() {
    val applyCallbacks = mutableListOf<() -> Unit>()
    val validations = mutableListOf<() -> ValidationInfo?>()

    init { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    fun apply() = applyCallbacks.forEach { it() }

    fun validateAll(): List<ValidationInfo> = validations.mapNotNull { it() }
}

abstract class DialogWrapper(protected val project: Project?) {
    var title: String = ""
    var contentPanel: JComponent? = null
        private set

    protected abstract fun createCenterPanel(): JComponent?

    protected fun init() {
        contentPanel = createCenterPanel()
    }

    private fun validateAndApply(): List<ValidationInfo> {
        val panel = contentPanel as? DialogPanel ?: return emptyList()
        return panel.validateAll().also { if (it.isEmpty()) panel.apply() }
    }

    /** Shows the dialog modally; OK closes it only when every field is valid. */
    fun showAndGet(): Boolean {
        testHook?.let { hook ->
            if (!hook(this)) return false
            val errors = validateAndApply()
            check(errors.isEmpty()) { errors.joinToString("\n") { it.message } }
            return true
        }
        var ok = false
        val dialog = JDialog(null as java.awt.Frame?, title, true)
        val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
        buttons.add(JButton("OK").apply {
            addActionListener {
                val errors = validateAndApply()
                if (errors.isEmpty()) { ok = true; dialog.dispose() }
                else { errors.first().component?.requestFocusInWindow(); JOptionPane.showMessageDialog(dialog, errors.joinToString("\n") { it.message }, title, JOptionPane.ERROR_MESSAGE) }
            }
            dialog.rootPane.defaultButton = this
        })
        buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
        dialog.contentPane.add(contentPanel ?: JPanel(), BorderLayout.CENTER)
        dialog.contentPane.add(buttons, BorderLayout.SOUTH)
        dialog.pack()
        dialog.setLocationRelativeTo(null)
        dialog.isVisible = true
        return ok
    }

    companion object {
        /** Set by tests: answers each dialog instead of a person (true presses OK, false Cancel). */
        @JvmStatic var testHook: ((DialogWrapper) -> Boolean)? = null
    }
}

object Messages {
    const val YES = 0
    const val NO = 1

    /** Set by tests: answers each message box instead of a person, with YES or NO. */
    @JvmStatic var testAnswer: ((String) -> Int)? = null

    @JvmStatic fun getQuestionIcon(): Icon? = UIManager.getIcon("OptionPane.questionIcon")

    private fun html(message: String) = "<html>" + message.replace("\n", "<br>")

    @JvmStatic
    fun showInfoMessage(project: Project?, message: String, title: String) {
        testAnswer?.let { it(message); return }
        JOptionPane.showMessageDialog(null, html(message), title, JOptionPane.INFORMATION_MESSAGE)
    }

    @JvmStatic
    fun showYesNoDialog(project: Project?, message: String, title: String, icon: Icon?): Int {
        testAnswer?.let { return it(message) }
        val answer = JOptionPane.showConfirmDialog(null, html(message), title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon)
        return if (answer == JOptionPane.YES_OPTION) YES else NO
    }
}
