/*
 * Runs ExtractionHelper on the literals of one Java method. It checks the message text with %s
 * placeholders, each parameter expression paired with its name, and the whole expression the
 * literal belongs to.
 */
package de.renmetix.intellij.messages.util

import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.util.PsiTreeUtil
import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.util.translation.ExtractionHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.Host

class ExtractionHelperTest {
    /**
     * Opened lazily, on first use by a test instance.
     */
    private val literals by lazy {
        openProject("demo/A.java" to """
            class A {
                void a(String name, int count, boolean formal) {
                    String concatenation = "Hallo " + name + "!";
                    String format = String.format("Sie haben %s neue Nachrichten", count);
                    String plain = "Tsch\u00fcss \"du\"";
                    int number = 42;
                    String choice = "Hallo " + (formal ? "Herr" : "Du") + "!";
                }
            }
        """)
        // Literals come in source order: 0 "Hallo ", 1 "!", 2 the format text, 3 the plain string,
        // 4 the number 42, 5 "Hallo " of the choice, then "Herr", "Du" and "!".
        PsiTreeUtil.findChildrenOfType(Host.psiFile(Host.file("demo/A.java")), PsiLiteralExpression::class.java).toList()
    }

    private fun extract(index: Int): Triple<String, List<String>, String> =
        ExtractionHelper.getExtractableFromLiteralExpression(literals[index]).let { (message, expression) ->
            Triple(message.content, message.parameters.map { "${it.key.text}=${it.value}" }, expression.text)
        }

    @Test
    fun `extracts concatenations, format calls and plain literals`() {
        assertEquals(Triple("Hallo %s!", listOf("name=name"), "\"Hallo \" + name + \"!\""), extract(0))
        assertEquals(Triple("Sie haben %s neue Nachrichten", listOf("count=count"), "String.format(\"Sie haben %s neue Nachrichten\", count)"), extract(2))
        // A conditional argument is one parameter, so formal ? "Herr" : "Du" is named
        // formalHerrDu.
        assertEquals(Triple("Hallo %s!", listOf("formal ? \"Herr\" : \"Du\"=formalHerrDu"), "\"Hallo \" + (formal ? \"Herr\" : \"Du\") + \"!\""), extract(5))
        // The content is unescaped, while the expression text keeps the source escapes.
        assertEquals(Triple("Tschüss \"du\"", emptyList<String>(), "\"Tsch\\u00fcss \\\"du\\\"\""), extract(3))
    }

    @Test
    fun `refuses a literal that is no string`() {
        assertThrows<RuntimeException> { extract(4) }
    }
}
