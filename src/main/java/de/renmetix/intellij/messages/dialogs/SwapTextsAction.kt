package de.renmetix.intellij.messages.dialogs

import java.awt.event.ActionEvent

internal class SwapTextsAction(private val dialog: LocalizeLiteralsDialogAbstract) : (ActionEvent) -> Unit {
	override fun invoke(event: ActionEvent) {
		// exchanges the contents of the English and German text fields
		with(dialog) {
			// Both values are read before either field is written; otherwise the second read would
			// see the already overwritten text.
			val eng = getText(englishTextFieldBuilder)
			val ger = getText(germanTextFieldBuilder)
			setText(englishTextFieldBuilder, ger)
			setText(germanTextFieldBuilder, eng)
		}
	}
}
