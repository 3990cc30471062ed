/*
 * Lists candidate literals, each with a checkbox that starts unchecked, and reports which ones the
 * user ticked. selectedValues maps each literal and expression pair to its checkbox state. The
 * checkbox bindings read and write that map, and literalsToBeExternalized filters it down to the
 * ticked pairs.
 */
package de.renmetix.intellij.messages.dialogs

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiExpression
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import de.renmetix.intellij.messages.domain.StringWithParameters
import javax.swing.JComponent

class SelectLiteralsToBeExternalizedDialog(
        project: Project,
        stringLiterals: Map<StringWithParameters, PsiExpression>
) : DialogWrapper(project) {

    internal val selectedValues: MutableMap<Pair<StringWithParameters, PsiExpression>, Boolean> =
            stringLiterals.entries.associate { it.key to it.value to false }.toMutableMap()

    init {
        init()
        title = "Messages auswählen"
    }

    val literalsToBeExternalized: List<Pair<StringWithParameters, PsiExpression>> get() =
            selectedValues.filter { (_, selected) -> selected }
                    .map { (stringToExpression, _) -> stringToExpression }

    override fun createCenterPanel(): JComponent {
        println("stringsToBeShown: ${selectedValues.keys.map { it.first.content }}")
        return panel {
            for (literal in selectedValues.keys) {
                row {
                    // The getter falls back to false for a pair that is missing from the map.
                    checkBox(literal.first.content).bindSelected(
                            getter = { selectedValues[literal] ?: false },
                            setter = { selectedValues[literal] = it }
                    )
                    // The parameter summary is shown beside the checkbox for context and is not
                    // editable.
                    label(literal.first.getParameterStringRepresentation())
                }

            }
        }
    }
}
