// Stand-in for IntelliJ IDEA: the core jar holds a stripped copy of this class without the members the plug-in calls; this one takes its place.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

abstract class CommandProcessor {
    abstract fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?)

    /** The document is where the IDE would record the command for undo; there is no undo here. */
    fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?, document: Document?) =
        executeCommand(project, runnable, name, groupId)

    abstract fun getCurrentCommand(): Runnable?

    abstract fun isUndoTransparentActionInProgress(): Boolean

    companion object {
        @JvmStatic fun getInstance(): CommandProcessor = ApplicationManager.getApplication().getService(CommandProcessor::class.java)
    }
}
