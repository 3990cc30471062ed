/*
 * Builds the shared localize dialog from top to bottom: the subclass rows, then a German text area
 * bound to germanText, then a row of translate and swap buttons that each receive this dialog,
 * then the English row, then the subclass rows again. The text areas are reached through the Cell
 * fields that are filled while the panel is built, so createCenterPanel must run before they are
 * read.
 */
package de.renmetix.intellij.messages.dialogs

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.translation.DeeplApiAccess
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.text.JTextComponent

/**
 * Dialog with a German and an English text area, buttons to translate between them and to swap
 * them, and rows of the subclass before and after them. Subclasses call init() themselves.
 */
abstract class LocalizeLiteralsDialogAbstract(
	project: Project?,
	initialGermanText: String,
	initialEnglishText: String) : DialogWrapper(project) {

	var germanText: String = initialGermanText
	var englishText: String = initialEnglishText

	/**
	 * Set inside createCenterPanel, so reading germanTextArea before then throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var germanTextFieldBuilder: Cell<JTextArea>
	lateinit var englishTextFieldBuilder: Cell<JTextArea>

	val germanTextArea get() = germanTextFieldBuilder.component
	val englishTextArea get() = englishTextFieldBuilder.component

	protected abstract fun Panel.getCustomRowsBeforeTranslation()

	protected abstract fun Panel.getCustomRowsAfterTranslation()

	override fun createCenterPanel(): JComponent = panel {
		getCustomRowsBeforeTranslation()
		row("Deutsch:") {
			germanTextFieldBuilder = textArea()
					.bindText(::germanText)
					.horizontallyGrowing()
					.verticallyGrowing()
		}
		row {
			button("Deutsch → Englisch", TranslateGermanToEnglishAction(this@LocalizeLiteralsDialogAbstract))
			button("Tauschen", SwapTextsAction(this@LocalizeLiteralsDialogAbstract))
			button("Englisch → Deutsch", TranslateEnglishToGermanAction(this@LocalizeLiteralsDialogAbstract))
		}
		row("Englisch:", EnglishTextAreaRow(this@LocalizeLiteralsDialogAbstract))
		getCustomRowsAfterTranslation()
	}

	/**
	 * Reads the component directly, so the result includes edits not yet applied to the bound
	 * properties.
	 */
	fun getText(cell: Cell<JTextArea>): String = cell.component.text

	fun setText(cell: Cell<JTextArea>, text: String) {
		cell.component.text = text
	}

	/**
	 * Calls DeeplApiAccess.translate on the calling thread and replaces the whole target text with
	 * its result.
	 */
	fun translateInputAndTransferToOther(text: String, from: Language, to: Language, target: JTextComponent) {
		target.text = DeeplApiAccess.translate(text, from, to)
	}
}
