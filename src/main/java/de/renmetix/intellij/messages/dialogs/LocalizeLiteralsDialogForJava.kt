/*
 * Collects an operation name, German and English texts, and one Java name per extracted parameter,
 * then packages them for externalizing a single Java expression. The abstract base supplies the
 * translation rows, and this class adds rows before and after them through the two Panel hooks.
 * The bindings write edits into operationName and straight into the caller's parameters map.
 * externalization rebuilds its result from these values each time it is read, so it reflects the
 * user's input only after the bindings have been applied.
 */
package de.renmetix.intellij.messages.dialogs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiExpression
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import de.renmetix.intellij.messages.domain.ExternalizationForJava
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.domain.StringWithParameters
import de.renmetix.intellij.messages.util.extensions.isLegalJavaName
import de.renmetix.intellij.messages.util.extensions.resolvedJavaType
import java.awt.Dimension
import javax.swing.JTextField

class LocalizeLiteralsDialogForJava(
	project: Project?,
	initialGermanText: String= "",
	initialEnglishText: String = "",
	private val parameters: MutableMap<PsiExpression, String>,
	private val expressionToBeExternalized: PsiExpression,
	private var operationName: String = "") : LocalizeLiteralsDialogAbstract(project,
		initialGermanText = initialGermanText,
		initialEnglishText = initialEnglishText) {

	init {
		init()
		title = "Message Externalisieren"
	}

	/**
	 * Starts from an expression's extracted content: the English text is empty and operationName
	 * keeps its empty default.
	 */
	constructor(project: Project?, initialExpressionContent: StringWithParameters, expressionToBeExternalized: PsiExpression): this(
		project,
		initialGermanText = initialExpressionContent.content,
		initialEnglishText = "",
		parameters = initialExpressionContent.parameters,
		expressionToBeExternalized = expressionToBeExternalized
	)

	override fun Panel.getCustomRowsBeforeTranslation() {
		row("Operationsname:") {
			textField()
					.bindText(::operationName)
					.focused()
					.horizontallyGrowing()
					.withLegalJavaNameValidation()
		}
	}

	override fun Panel.getCustomRowsAfterTranslation() {
		// With no parameters there is neither a separator nor a table.
		if (parameters.isEmpty()) {
			return
		}

		separator()
		row("Name : Ausdruck : Typ") {
			// header only
		}
		// The width groups line up the name, expression and type columns across all parameter
		// rows.
		val paramsNameTextFieldWidthGroup = "paramsNameTextFieldWidthGroup"
		val paramsKeyTextWidthGroup = "paramsKeyTextWidthGroup"
		val paramsKeyTypeWidthGroup = "paramsKeyTypeWidthGroup"
		// one row per parameter: editable name, expression text and resolved type
		for (parameter in parameters.entries) {
			row {
				// The setter goes through Map.Entry.setValue, so renaming a parameter mutates the
				// caller's map, which also feeds externalization.
				textField()
						.bindText(parameter::value, { parameter.setValue(it) })
						.widthGroup(paramsNameTextFieldWidthGroup)
						.apply {
							component.minimumSize = Dimension(250, component.minimumSize.height)
						}
						.withLegalJavaNameValidation()
				label(":")
				label(parameter.key.text).widthGroup(paramsKeyTextWidthGroup)
				label(":")
				label(parameter.key.resolvedJavaType).widthGroup(paramsKeyTypeWidthGroup)
			}
		}
	}

	/**
	 * Both languages share the same parameters map, so a parameter renamed once carries the same
	 * name in the DE and EN entries.
	 */
	val externalization: ExternalizationForJava get() = ExternalizationForJava(
			operationName,
			mapOf(
					Language.DE to StringWithParameters(
							germanText,
							parameters),
					Language.EN to StringWithParameters(
							englishText,
							parameters)
			),
			expressionToBeExternalized)
}

/**
 * Checked when the dialog is applied: null lets it proceed, and any other result blocks it with
 * the German error message.
 */
fun <T : JTextField> Cell<T>.withLegalJavaNameValidation(): Cell<T> =
        validationOnApply {
            if (it.text.isLegalJavaName()) {
                null
            } else {
                error("Der eingegebene Name enthält ungültige Zeichen.")
            }
        }
