/*
 * Compares how many %s the English and German texts hold; equal counts give null, and a mismatch
 * gives a builder error carrying the InvalidNumberOfParametersException message.
 */
package de.renmetix.intellij.messages.dialogs

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.ValidationInfoBuilder
import de.renmetix.intellij.messages.domain.exception.InvalidNumberOfParametersException
import javax.swing.JTextArea

/**
 * Refuses an English text whose number of %s differs from the German text's.
 */
internal class EnglishTextValidation(private val dialog: LocalizeLiteralsDialogAbstract) : (ValidationInfoBuilder, JTextArea) -> ValidationInfo? {
	override fun invoke(builder: ValidationInfoBuilder, englishTextArea: JTextArea): ValidationInfo? {
		val germanCount = parameterCount(dialog.getText(dialog.germanTextFieldBuilder))
		val englishCount = parameterCount(englishTextArea.text)
		if (germanCount == englishCount) {
			return null
		}
		return builder.error(InvalidNumberOfParametersException(germanCount, englishCount, englishTextArea.text).message!!)
	}

	/**
	 * Counts overlapping two-character windows, so "a %s b %s" gives 2, and a text shorter than
	 * two characters gives 0.
	 */
	private fun parameterCount(text: String) = text.windowed(2).count { it == "%s" }
}
