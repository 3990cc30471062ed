/*
 * Decides whether a text or documentation XML tag still lacks translations, and adds them.
 * isTranslatable checks the tag name, that the tag has content, whether its group of same-named
 * siblings is already complete, and whether it has a language attribute. translate picks a model
 * object by tag name, builds the new tags inside a read action, and only then appends them inside
 * a write command.
 */
package de.renmetix.intellij.messages.util.extensions

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.util.siblings
import com.intellij.psi.xml.XmlTag

import de.renmetix.intellij.messages.actions.NextOnesSameTagFilter
import de.renmetix.intellij.messages.actions.NextOnesXmlTagCast
import de.renmetix.intellij.messages.actions.PreviousOnesSameTagFilter
import de.renmetix.intellij.messages.actions.PreviousOnesXmlTagCast
import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.domain.xmlElement.XmlElementToBeTranslated
import de.renmetix.intellij.messages.domain.xmlElement.XmlElementToBeTranslatedDocumentation
import de.renmetix.intellij.messages.domain.xmlElement.XmlElementToBeTranslatedText
import de.renmetix.intellij.messages.domain.xmlElement.getLanguageAttribute
import de.renmetix.intellij.messages.util.exception.MessagesExternalizerException

fun XmlTag.getAllSiblingsWithSameTag(): Set<XmlTag> {
    // Both sequences start at the tag itself, so the set holds the tag and the other tags with the
    // same name.
    val previousOnes = this.siblings(false)
        .filter(PreviousOnesSameTagFilter(this))
        .map(PreviousOnesXmlTagCast)
        .toSet()
    val nextOnes = this.siblings(true)
        .filter(NextOnesSameTagFilter(this))
        .map(NextOnesXmlTagCast)
        .toSet()
    // Set union counts the tag itself only once.
    return previousOnes.union(nextOnes)
}

fun XmlTag.isTranslatable(): Boolean {
    if ((this.localName != "text" && this.localName != "documentation")) {
        return false
    }

    if (value.children.isEmpty()) {
        return false
    }

    val siblingsWithSameTag = getAllSiblingsWithSameTag()
    // A group with at least one tag per language, all of them filled, is already fully translated;
    // with two languages, two filled text tags give false.
    if (siblingsWithSameTag.size >= Language.amountOfLanguages && allElementsHaveContent(
            siblingsWithSameTag
        )
    ) {
        return false
    }
    return getLanguageAttribute() != null
}

private fun allElementsHaveContent(tagsToCheck: Set<XmlTag>): Boolean {
    return tagsToCheck.all { it.value.children.isNotEmpty() }
}

fun XmlTag.translate() {
    val xmlElementToBeTranslated = createXmlElementToBeTranslated()
    // The translated tags are built under the read lock first, so the write command only has to
    // append them.
    val translatedTags = ReadAction.compute<_, Throwable> { xmlElementToBeTranslated.createTranslatedXmlElementsInReadAction() }

    WriteCommandAction.runWriteCommandAction(this.project) {
        xmlElementToBeTranslated.appendTranslatedXmlTagsInWriteAction(translatedTags)
    }
}

fun XmlTag.createXmlElementToBeTranslated(): XmlElementToBeTranslated {
    // Any name other than text or documentation throws; isTranslatable admits only those two.
    return when (this.localName) {
        "text" -> XmlElementToBeTranslatedText.create(this)
        "documentation" -> XmlElementToBeTranslatedDocumentation.create(this)
        else -> throw MessagesExternalizerException("unknown tag type: ${this.localName}")
    }
}
