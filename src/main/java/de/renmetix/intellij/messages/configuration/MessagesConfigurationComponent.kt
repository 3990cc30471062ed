/*
 * Builds the settings form and exposes its four values as properties backed directly by the Swing
 * controls. Each property reads and writes through a delegate bound to its control, so this class
 * keeps no separate copy. The setters are private, so values enter only through applyConfigState,
 * fed either by MessagesConfigurable from the stored state or by Reset with a fresh default state.
 * The layout stacks a titled separator, the fold checkbox, prefix checkbox and text field side by
 * side, the labeled integer field, the reset button, and an empty filler panel.
 */
package de.renmetix.intellij.messages.configuration

import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.IntegerField
import com.intellij.ui.components.panels.HorizontalBox
import com.intellij.util.ui.FormBuilder

import de.renmetix.intellij.messages.util.delegate.CheckBoxValueDelegate
import de.renmetix.intellij.messages.util.delegate.IntegerFieldValueDelegate
import de.renmetix.intellij.messages.util.delegate.TextfieldValueDelegate

import java.awt.Component

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

private const val MAX_CHARS_TO_SHOW_FOLDED_TEXT = "Maximale Anzahl anzuzeigender Zeichen der Übersetzung:"
private const val PROJEKTION_DER_MESSAGES_AUFRUFE_TITLE_TEXT = "Projektion der Messages-Aufrufe"

class MessagesConfigurationComponent {
    
    private val foldByDefaultCheckBox = JBCheckBox("Deutsche Übersetzung anstelle des Messages-Aufrufs standardmäßig anzeigen")
    
    private val prefixEnabledCheckBox = JBCheckBox("Prefix verwenden: ")
    
    private val prefixTextField = JBTextField()
    
    /**
     * Accepts 1 to 999 and is not allowed to be empty; the quoted label text is passed as the
     * value name.
     */
    private val maxCharsToShowFoldedTextField =
        IntegerField("'$MAX_CHARS_TO_SHOW_FOLDED_TEXT'", 1,999).apply {
            setCanBeEmpty(false)
        }
    
    
    val panel: JComponent
    
    private val resetButton = JButton("Reset").apply {
        // Applies a newly constructed state's defaults to the controls only; nothing is stored
        // until the settings page applies it.
        addActionListener { applyConfigState(MessagesConfigurationState()) }
    }
    
    var foldByDefault: Boolean by CheckBoxValueDelegate(foldByDefaultCheckBox)
        private set
    
    var prefixEnabled: Boolean by CheckBoxValueDelegate(prefixEnabledCheckBox)
        private set
    
    var prefix: String by TextfieldValueDelegate(prefixTextField)
        private set
    
    var maxCharsToShowFolded: Int by IntegerFieldValueDelegate(maxCharsToShowFoldedTextField)
        private set
    
    init {
        panel = FormBuilder.createFormBuilder()
            .addComponent(TitledSeparator(PROJEKTION_DER_MESSAGES_AUFRUFE_TITLE_TEXT))
            .addComponent(foldByDefaultCheckBox)
            .addComponent(
                HorizontalBox().apply {
                    add(prefixEnabledCheckBox)
                    add(prefixTextField)
                    // Both are centered on the Y axis so the checkbox and field line up in the
                    // horizontal box.
                    prefixEnabledCheckBox.alignmentY = Component.CENTER_ALIGNMENT
                    prefixTextField.alignmentY = Component.CENTER_ALIGNMENT
                }
            )
            .addLabeledComponent(MAX_CHARS_TO_SHOW_FOLDED_TEXT, maxCharsToShowFoldedTextField)
            .addComponent(resetButton)
            .addComponentFillVertically(JPanel(), 0)
            .panel
    }
    
    fun validateInputs() {
        // Throws when the integer field is empty or outside 1..999, which lets apply stop before
        // copying values.
        maxCharsToShowFoldedTextField.validateContent()
    }
    
    /**
     * Writes each control through its delegate; this is the only way values are set from outside
     * the class.
     */
    fun applyConfigState(messagesConfigurationState: MessagesConfigurationState) {
        foldByDefault = messagesConfigurationState.foldByDefault
        prefixEnabled = messagesConfigurationState.prefixEnabled
        prefix = messagesConfigurationState.prefix
        maxCharsToShowFolded = messagesConfigurationState.maxCharsToShowFolded
    }
}
