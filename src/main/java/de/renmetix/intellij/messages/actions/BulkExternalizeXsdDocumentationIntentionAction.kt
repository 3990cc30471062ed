/*
 * Collects the translatable XML tags under a chosen tag and appends translated copies for each of
 * them. addAllElementsToBeTranslatedToList walks the tree depth-first and stops at the first
 * translatable tag on each branch. isTranslatableOrHasTranslatableChildren uses the same rule to
 * decide whether the intention is offered. For each collected element, translations are first
 * built in a read action and then appended in a separate write command.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import de.renmetix.intellij.messages.domain.xmlElement.XmlElementToBeTranslated
import de.renmetix.intellij.messages.util.exception.MessagesExternalizerException
import de.renmetix.intellij.messages.util.extensions.createXmlElementToBeTranslated
import de.renmetix.intellij.messages.util.extensions.isTranslatable

/**
 * Tags are collected in document order, and a translatable tag is taken as a whole without
 * searching its subtree. Example: if a non-translatable root A has a translatable child B, which
 * contains a translatable C, and a translatable child D, the list becomes [B, D] and C is not
 * collected on its own.
 */
private fun addAllElementsToBeTranslatedToList(parent: XmlTag, elementsToBeTranslated: MutableList<XmlElementToBeTranslated>) {
    if (parent.isTranslatable()) {
        elementsToBeTranslated.add(parent.createXmlElementToBeTranslated())
    } else {
        // Only child XmlTag items of the tag's value are visited, so text and other nodes are
        // skipped.
        parent.value.children.filterIsInstance<XmlTag>().forEach { tag ->
            addAllElementsToBeTranslatedToList(tag, elementsToBeTranslated)
        }
    }
}

/**
 * Whether this tag is translatable itself or has at least one translatable descendant tag.
 */
private fun XmlTag.isTranslatableOrHasTranslatableChildren(): Boolean {
    if (isTranslatable()) {
        return true
    }
    // firstOrNull stops at the first child branch that qualifies, so later siblings are not
    // checked.
    return value.children.filterIsInstance<XmlTag>().firstOrNull { child ->
        child.isTranslatableOrHasTranslatableChildren()
    } != null
}

/**
 * Translates the documentation and texts of a tag and its descendants into every other language.
 */
class BulkExternalizeXsdDocumentationIntentionAction : PsiElementBaseIntentionAction(), IntentionAction {

    /**
     * The translations are made in a read action and appended in their own write command.
     */
    override fun startInWriteAction(): Boolean = false

    override fun getText() = "Dokumentation übersetzen"

    override fun getFamilyName() = "Dokumentation übersetzen"

    /**
     * With strict set to false the element itself counts if it is a tag, so a caret on a tag or
     * inside its text resolves to that tag.
     */
    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean =
        PsiTreeUtil.getParentOfType(element, XmlTag::class.java, false)?.isTranslatableOrHasTranslatableChildren() == true

    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        val tag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java, false)
            ?: throw MessagesExternalizerException("no tag at $element")
        translateAllChildrenOfOneTag(project, tag)
    }

    /**
     * The project-view action also calls this, passing a file's root tag.
     */
    fun translateAllChildrenOfOneTag(project: Project, tag: XmlTag) {
        val elementsToBeTranslated = mutableListOf<XmlElementToBeTranslated>()
        addAllElementsToBeTranslatedToList(tag, elementsToBeTranslated)
        elementsToBeTranslated.forEach { elementToBeTranslated ->
            val translatedTags = ReadAction.compute<List<XmlTag>, Throwable> { elementToBeTranslated.createTranslatedXmlElementsInReadAction() }
            WriteCommandAction.runWriteCommandAction(project) {
                elementToBeTranslated.appendTranslatedXmlTagsInWriteAction(translatedTags)
            }
        }
    }
}
