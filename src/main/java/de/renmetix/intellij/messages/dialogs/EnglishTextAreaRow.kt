/*
 * Adds the English text area to a dialog row, bound to englishText and validated only when the
 * dialog applies.
 */
package de.renmetix.intellij.messages.dialogs

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText

internal class EnglishTextAreaRow(private val dialog: LocalizeLiteralsDialogAbstract) : (Row) -> Unit {
	override fun invoke(row: Row) {
		with(dialog) {
			// Kept on the dialog so the swap and translate actions can read this field.
			englishTextFieldBuilder = row.textArea()
					.bindText(dialog::englishText)
					.horizontallyGrowing()
					.verticallyGrowing()
					.validationOnApply(EnglishTextValidation(dialog))
		}
	}
}
