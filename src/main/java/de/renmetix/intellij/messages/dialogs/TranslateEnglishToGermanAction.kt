/*
 * Runs the dialog's shared translation from English to German when the action fires, with
 * germanTextArea as the destination.
 */
package de.renmetix.intellij.messages.dialogs

import de.renmetix.intellij.messages.domain.Language
import java.awt.event.ActionEvent

/**
 * Mirrors TranslateGermanToEnglishAction, with the languages and fields swapped.
 */
internal class TranslateEnglishToGermanAction(private val dialog: LocalizeLiteralsDialogAbstract) : (ActionEvent) -> Unit {
	override fun invoke(event: ActionEvent) {
		with(dialog) {
			translateInputAndTransferToOther(
					getText(englishTextFieldBuilder),
					Language.EN,
					Language.DE,
					germanTextArea)
		}
	}
}
