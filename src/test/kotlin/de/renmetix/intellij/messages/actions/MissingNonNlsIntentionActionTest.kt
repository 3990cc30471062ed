/*
 * Checks that the NON-NLS intention replaces a trailing comment with numbered markers, one per
 * literal on the line.
 */
package de.renmetix.intellij.messages.actions

import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.text
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.Ide

class MissingNonNlsIntentionActionTest {
    @Test
    fun `replaces the comment ending the line with one NON-NLS comment per string literal`() {
        val folder = openProject("demo/N.java" to """
            class N {
                String a = "x" + "y"; // alt
                String b = "z";
            }
        """)
        // Positions are 1-based line:column after trimIndent; 2:22 is the opening quote of "y",
        // and 3:17 is inside "z".
        Ide.intention("MissingNonNlsIntentionAction", "demo/N.java", "2:22")
        Ide.intention("MissingNonNlsIntentionAction", "demo/N.java", "3:17")
        // A repeated call on a line that is already marked must not add a second marker.
        Ide.intention("MissingNonNlsIntentionAction", "demo/N.java", "3:17")
        assertEquals("""
            class N {
                String a = "x" + "y"; //${'$'}NON-NLS-1${'$'} //${'$'}NON-NLS-2${'$'}
                String b = "z"; //${'$'}NON-NLS-1${'$'}
            }
        """.trimIndent() + "\n", folder.text("demo/N.java"))
    }
}
