package de.renmetix.intellij.messages.dialogs

import com.intellij.ui.dsl.builder.Cell
import de.renmetix.intellij.messages.util.extensions.isLegalJavaName
import javax.swing.JTextField

/**
 * Runs only on apply, so an illegal Java name blocks closing the dialog instead of flagging each
 * keystroke.
 */
fun <T : JTextField> Cell<T>.withLegalJavaNameValidation(): Cell<T> =
        validationOnApply {
            if (it.text.isLegalJavaName()) {
                null
            } else {
                error("Der eingegebene Name enthält ungültige Zeichen.")
            }
        }
