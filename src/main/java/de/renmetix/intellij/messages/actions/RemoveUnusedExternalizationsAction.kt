/*
 * Finds and deletes externalized messages in generated Java `Messages` classes that no code
 * references any more, working on the IntelliJ PSI. `update` decides where the action is shown,
 * and `actionPerformed` runs the search, asks for confirmation, then deletes. The search keeps
 * abstract `Messages` classes extending `AbstractMessages`, then static String wrappers that
 * delegate to an abstract method and have no references, plus the overrides of that method in
 * `Messages_` classes. Deletion runs as one write command and finishes by deleting files whose
 * classes were left empty.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.search.PsiShortNamesCache
import com.intellij.psi.search.searches.OverridingMethodsSearch
import com.intellij.psi.search.searches.ReferencesSearch

/**
 * File names for which the action is offered when a single file is selected.
 */
private val ALLOWED_FILE_NAMES = setOf(
    "Messages.java",
    "Messages_DE.java",
    "Messages_EN.java"
)

class RemoveUnusedExternalizationsAction : AnAction() {


    companion object {
        private val LOGGER = Logger.getInstance(RemoveUnusedExternalizationsAction::class.java)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Runs `update` on a background thread; it reads only the selected file's data.
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)

        val selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        // With no selection or a directory the action is shown; a single file only if its name is
        // in ALLOWED_FILE_NAMES; without a project it is always hidden.
        e.presentation.isEnabledAndVisible =
            e.project != null && (selectedFile == null || selectedFile.isDirectory || selectedFile.name in ALLOWED_FILE_NAMES)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: run {
            LOGGER.warn("Cannot remove unused externalizations without project context")
            return
        }

        // A selected file is dropped here, so selecting e.g. Messages_DE.java still searches the
        // whole project.
        val selectedDirectory = e.getData(CommonDataKeys.VIRTUAL_FILE)?.takeIf { it.isDirectory }

        val unusedMessages = findUnusedMessages(project, selectedDirectory)
        if (unusedMessages.isEmpty()) {
            Messages.showInfoMessage(project, "Keine unbenutzten Messages gefunden.", "Ungenutzte Externalisierungen")
            return
        }

        // Each line reads like `com.example.Messages.greeting()`, sorted by wrapper name only.
        val previewLines = unusedMessages
            .sortedBy { it.wrapperMethod.name }
            .joinToString("\n") { "${it.messagesClass.qualifiedName}.${it.wrapperMethod.name}()" }

        val confirmation = Messages.showYesNoDialog(
            project,
            """
            Folgende ${unusedMessages.size} Messages werden entfernt:

            <b>$previewLines</b>

            Fortfahren?
            """.trimIndent(),
            "Ungenutzte Externalisierungen",
            Messages.getQuestionIcon()
        )

        // Anything but YES, including closing the dialog, leaves the code untouched.
        if (confirmation != Messages.YES) {
            return
        }

        removeMessages(project, unusedMessages)

        Messages.showInfoMessage(
            project,
            "${unusedMessages.size} unbenutzte Messages wurden entfernt.",
            "Unused i18n Messages"
        )
    }

    /**
     * Describes a single externalized message and all its generated support methods.
     */
    private data class UnusedMessage(
        val messagesClass: PsiClass,
        val wrapperMethod: PsiMethod,
        val abstractMethod: PsiMethod,
        val translationMethods: Collection<PsiMethod>
    )

    /**
     * Collects all unused externalized messages from the `Messages` classes in the selected directory
     * or, without a selection, in the whole project.
     */
    private fun findUnusedMessages(project: Project, selectedDirectory: VirtualFile?): List<UnusedMessage> {
        /**
         * The `true` flag makes the directory scope include subdirectories.
         */
        val searchScope = selectedDirectory?.let { GlobalSearchScopesCore.directoryScope(project, it, true) }
            ?: GlobalSearchScope.projectScope(project)

        /**
         * Classes are searched only in the selection, but references and overrides in the whole
         * project, so usages outside the directory still keep a message.
         */
        val projectScope = GlobalSearchScope.projectScope(project)

        return findMessagesClasses(project, searchScope).flatMap { findUnusedMessages(it, projectScope) }
    }

    /**
     * Finds all classes named exactly `Messages` within the given scope.
     */
    private fun findMessagesClasses(project: Project, scope: GlobalSearchScope): Collection<PsiClass> {
        val cache = PsiShortNamesCache.getInstance(project)
        // Only the short name is matched here; `looksLikeGeneratedMessagesClass` filters the
        // result further.
        return cache.getClassesByName("Messages", scope).asList()
    }

    private fun findUnusedMessages(messagesClass: PsiClass, scope: GlobalSearchScope): List<UnusedMessage> {
        if (!looksLikeGeneratedMessagesClass(messagesClass)) {
            return emptyList()
        }

        // The sequence is lazy, so the reference search runs only for wrappers that have a
        // supported abstract delegate.
        return messagesClass.methods
            .asSequence()
            .filter(::isMessageWrapper)
            .mapNotNull { wrapper ->
                val abstractMethod = findAbstractDelegate(wrapper) ?: return@mapNotNull null
                // `findFirst` stops at the first hit; one reference anywhere in the project scope
                // keeps the message.
                val usagesInCode = ReferencesSearch.search(wrapper, scope).findFirst()
                if (usagesInCode != null) {
                    return@mapNotNull null
                }

                // The `true` flag also finds overrides deeper in the hierarchy; only those in
                // `Messages_` classes are kept for deletion.
                val translationMethods = OverridingMethodsSearch.search(abstractMethod, scope, true)
                    .findAll()
                    .filter(::isGeneratedTranslationMethod)

                UnusedMessage(messagesClass, wrapper, abstractMethod, translationMethods)
            }
            .toList()
    }

    private fun looksLikeGeneratedMessagesClass(psiClass: PsiClass): Boolean {
        if (psiClass.name != "Messages") {
            return false
        }
        if (!psiClass.hasModifierProperty(PsiModifier.ABSTRACT)) {
            return false
        }
        val superClass = psiClass.superClass ?: return false

        return superClass.name == "AbstractMessages"
    }

    /**
     * Wrapper methods are static, non-abstract, return a String and have a body.
     */
    private fun isMessageWrapper(method: PsiMethod): Boolean {
        if (!method.hasModifierProperty(PsiModifier.STATIC)) {
            return false
        }
        if (method.hasModifierProperty(PsiModifier.ABSTRACT)) {
            return false
        }
        // Comparing the canonical text also matches a return type written as plain `String`, since
        // it resolves to `java.lang.String`.
        if (method.returnType?.canonicalText != "java.lang.String") {
            return false
        }

        return method.body != null
    }

    /**
     * Resolves the abstract delegate used by the wrapper, ensuring we only act on supported shapes.
     */
    private fun findAbstractDelegate(wrapper: PsiMethod): PsiMethod? {
        // Only a body of exactly one statement is accepted: `{ return instance().greeting(); }`
        // passes, while a body with a local variable plus a return yields null.
        val returnStatement = wrapper.body?.statements?.singleOrNull() as? PsiReturnStatement ?: return null
        val methodCall = returnStatement.returnValue as? PsiMethodCallExpression ?: return null
        // `resolve()` targets the outermost call, `greeting` in the example above, not `instance`.
        val delegate = methodCall.methodExpression.resolve() as? PsiMethod ?: return null

        return delegate.takeIf { it.hasModifierProperty(PsiModifier.ABSTRACT) }
    }

    /**
     * Generated translation classes use the `Messages_` prefix. Only those methods should be removed.
     */
    private fun isGeneratedTranslationMethod(method: PsiMethod): Boolean {
        val containingClass = method.containingClass ?: return false
        // Anonymous classes have a null name and are excluded.
        return containingClass.name?.startsWith("Messages_") == true
    }

    /**
     * Performs all PSI mutations within a single write command.
     */
    private fun removeMessages(project: Project, messages: List<UnusedMessage>) {
        // A single command gives one undo step for the whole removal.
        WriteCommandAction.runWriteCommandAction(project, "Ungenutzte Externalisierungen entfernen", null, {
            // The set drops duplicates when several messages share a class and keeps first-touched
            // order.
            val touchedClasses = LinkedHashSet<PsiClass>()

            messages.forEach { message ->
                touchedClasses.add(message.messagesClass)

                message.translationMethods
                    .filter(PsiMethod::isValid)
                    .forEach {
                        it.containingClass?.let(touchedClasses::add)
                        it.delete()
                    }

                // The same validity guard covers an abstract method already deleted by an earlier
                // message in this loop.
                if (message.abstractMethod.isValid) {
                    message.abstractMethod.delete()
                }

                if (message.wrapperMethod.isValid) {
                    message.wrapperMethod.delete()
                }
            }

            // Runs after all deletions so the emptiness checks see the final state of each class.
            removeEmptyMessageFiles(touchedClasses)
        })
    }

    /**
     * Deletes generated `Messages` files that no longer declare any externalized strings.
     */
    private fun removeEmptyMessageFiles(messageClasses: Set<PsiClass>) {
        messageClasses.asSequence()
            .filter(PsiClass::isValid)
            .filter { it.isEmptyGeneratedMessagesClass() }
            .mapNotNull { it.containingFile as? PsiJavaFile }
            .forEach { psiFile -> psiFile.delete() }
    }

    private fun PsiClass.isEmptyGeneratedMessagesClass(): Boolean {
        if (looksLikeGeneratedMessagesClass(this)) {
            // A `Messages` class counts as empty once no wrapper remains, even if other methods
            // such as constructors remain.
            return methods.none(::isMessageWrapper)
        }

        val name = name
        // A `Messages_` class must have no methods at all before its file is deleted.
        return name != null && name.startsWith("Messages_") && methods.isEmpty()
    }
}
