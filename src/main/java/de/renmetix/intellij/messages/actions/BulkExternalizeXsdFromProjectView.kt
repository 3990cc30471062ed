/*
 * Runs the bulk documentation translation on the root tag of an XML file chosen in the project
 * view. update hides the action when no file is selected; otherwise it shows the action and
 * enables it only for the allowed file type. actionPerformed checks for a project and a root tag,
 * then hands the root to BulkExternalizeXsdDocumentationIntentionAction.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.psi.xml.XmlFile

class BulkExternalizeXsdFromProjectView : AnAction() {
    override fun getActionUpdateThread(): ActionUpdateThread {
        // BGT makes the platform call update on a background thread.
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)

        val presentation = e.presentation
        val selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        if (selectedFile == null) {
            presentation.isEnabledAndVisible = false
            return
        }
        presentation.isVisible = true

        val isFileOfCorrectType = (selectedFile.fileType.name === allowedFiletype)
        presentation.isEnabled = isFileOfCorrectType
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The unchecked cast fails if the context holds no PSI file or a file that is not an
        // XmlFile.
        val xmlFile = (e.getData(CommonDataKeys.PSI_FILE) as XmlFile)

        if (e.project == null) {
            throw Exception("did not find project")
        }

        if (xmlFile.rootTag == null) {
            throw Exception("did not find root tag of xmlFile $xmlFile")
        }

        // A fresh instance is enough because the intention keeps no state between calls.
        val action = BulkExternalizeXsdDocumentationIntentionAction()
        action.translateAllChildrenOfOneTag(e.project!!, xmlFile.rootTag!!)
    }

    companion object {
        /**
         * This is compared with the selected file type's name in update.
         */
        private const val allowedFiletype: String = "XML"
    }
}
