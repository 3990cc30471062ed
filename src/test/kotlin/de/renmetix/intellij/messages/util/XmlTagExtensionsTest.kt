/*
 * Checks which tags of an XSD count as translatable, by naming the parent of each tag that passes.
 */
package de.renmetix.intellij.messages.util

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.util.extensions.isTranslatable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.Host

class XmlTagExtensionsTest {
    @Test
    fun `translatable are text and documentation tags with content and a language, not complete in every language`() {
        openProject("rules.xsd" to """
            <r>
                <a><documentation xml:lang="de">single</documentation></a>
                <b><text xml:lang="de"><name>with empty sibling</name></text><text xml:lang="en"/></b>
                <c><documentation xml:lang="de">complete</documentation><documentation xml:lang="en">complete</documentation></c>
                <d><documentation>no language</documentation></d>
                <e><documentation xml:lang="fr">unknown language</documentation></e>
                <f><documentation xml:lang="de"></documentation></f>
                <g><appinfo xml:lang="de">other tag</appinfo></g>
            </r>
        """)
        val tags = PsiTreeUtil.findChildrenOfType(Host.psiFile(Host.file("rules.xsd")), XmlTag::class.java)
        // Nested tags such as name are checked too, but none of them passes.
        val translatable = tags.filter { it.isTranslatable() }.map { (it.parent as XmlTag).name }
        // Only a and b pass: an empty English text does not make b complete. c is complete in both
        // languages, d lacks a language, e is in fr, f is empty, and g is another kind of tag.
        assertEquals(listOf("a", "b"), translatable)
    }
}
