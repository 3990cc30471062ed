/*
 * Builds a demo package whose Messages class offers greeting and farewell, with German and English
 * subclasses, but only greeting is called. The remove action runs twice: the first run must drop
 * farewell from all three classes after a confirmed prompt, and the second must report that
 * nothing is left.
 */
package de.renmetix.intellij.messages.actions

import com.intellij.openapi.ui.Messages
import de.renmetix.intellij.messages.ABSTRACT_MESSAGES
import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.runAction
import de.renmetix.intellij.messages.text
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RemoveUnusedExternalizationsActionTest {
    /**
     * Writes a Messages_<language> class that overrides both abstract methods with the given
     * texts.
     */
    private fun translation(language: String, greeting: String, farewell: String) = "demo/Messages_$language.java" to """
        package demo;

        public class Messages_$language extends Messages {
            @Override
            protected String greetingA(String name) { return String.format("$greeting", name); }
            @Override
            protected String farewellA() { return "$farewell"; }
        }
    """

    @Test
    fun `removes the messages nothing calls and keeps the used ones`() {
        val folder = openProject(ABSTRACT_MESSAGES,
            "demo/Greeter.java" to "package demo;\n\nclass Greeter { String greet(String name) { return Messages.greeting(name); } }",
            "demo/Messages.java" to """
                package demo;

                import i18n.AbstractMessages;

                public abstract class Messages extends AbstractMessages {
                    private static final Messages INSTANCE = new Messages_DE();
                    public static String greeting(String name) { return INSTANCE.greetingA(name); }
                    protected abstract String greetingA(String name);
                    public static String farewell() { return INSTANCE.farewellA(); }
                    protected abstract String farewellA();
                }
            """,
            translation("DE", "Hallo %s!", "Tschüss"), translation("EN", "Hello %s!", "Bye"))
        val shown = mutableListOf<String>()
        // Records every text the dialog would show and answers YES, so the removal is confirmed
        // without a person.
        Messages.testAnswer = { shown += it; Messages.YES }

        runAction("RemoveUnusedExternalizationsAction", "demo")
        // The second run sees the already cleaned classes, so its last message must say that no
        // unused messages were found.
        runAction("RemoveUnusedExternalizationsAction", "demo")

        // The first prompt names the unused method by its qualified call.
        assertTrue("demo.Messages.farewell()" in shown[0])
        assertEquals("Keine unbenutzten Messages gefunden.", shown.last())
        for (file in listOf("demo/Messages.java", "demo/Messages_DE.java", "demo/Messages_EN.java")) {
            assertFalse("farewell" in folder.text(file))
            // greetingA stays because Greeter still calls greeting.
            assertTrue("greetingA" in folder.text(file))
        }
    }
}
