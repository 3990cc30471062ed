/*
 * Runs the dialog's shared translation from German to English when the action fires, with
 * englishTextArea as the destination.
 */
package de.renmetix.intellij.messages.dialogs

import de.renmetix.intellij.messages.domain.Language
import java.awt.event.ActionEvent

/**
 * Mirrors TranslateEnglishToGermanAction, with the languages and fields swapped.
 */
internal class TranslateGermanToEnglishAction(private val dialog: LocalizeLiteralsDialogAbstract) : (ActionEvent) -> Unit {
	override fun invoke(event: ActionEvent) {
		with(dialog) {
			translateInputAndTransferToOther(
					getText(germanTextFieldBuilder),
					Language.DE,
					Language.EN,
					englishTextArea)
		}
	}
}
