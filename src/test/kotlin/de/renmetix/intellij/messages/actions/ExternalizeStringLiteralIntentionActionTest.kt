/*
 * Externalizes the Hallo concatenation in Greeter through the intention. It checks the Messages,
 * Messages_DE and Messages_EN classes written into the demo package, or checks that nothing is
 * written when the dialog input is refused.
 */
package de.renmetix.intellij.messages.actions

import de.renmetix.intellij.messages.ABSTRACT_MESSAGES
import de.renmetix.intellij.messages.GREETER
import de.renmetix.intellij.messages.answerDialogs
import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.localize
import de.renmetix.intellij.messages.positionOf
import de.renmetix.intellij.messages.text
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Ide
import standin.IdeLog
import java.nio.file.Files

class ExternalizeStringLiteralIntentionActionTest {
    private val greeter = GREETER.first

    /**
     * Opens a fresh project on each call, so every externalization starts from an untouched
     * Greeter and an empty error log, because openProject clears IdeLog.errors.
     */
    private fun externalizeGreeting(name: String, english: String) = openProject(ABSTRACT_MESSAGES, GREETER).also { folder ->
        answerDialogs(localize(name, english))
        Ide.intention("ExternalizeStringLiteralIntentionAction", greeter, folder.positionOf(greeter, "Hallo"))
    }

    @Test
    fun `externalizes a concatenation into the message classes of its package`() {
        val folder = externalizeGreeting("greeting", "Hello %s!")
        assertTrue("return Messages.greeting(name);" in folder.text(greeter))
        assertTrue("import i18n.AbstractMessages;\n\npublic abstract class Messages extends AbstractMessages" in folder.text("demo/Messages.java"))
        // The public static method delegates to the instance method whose name is greeting plus A.
        assertTrue("return INSTANCE.greetingA(name);" in folder.text("demo/Messages.java"))
        assertTrue("return String.format(\"Hallo %s!\", name);" in folder.text("demo/Messages_DE.java"))
        assertTrue("return String.format(\"Hello %s!\", name);" in folder.text("demo/Messages_EN.java"))
    }

    @Test
    fun `refuses an illegal operation name and an English text with another number of parameters`() {
        val illegalName = externalizeGreeting("neue Mails", "Hello %s!")
        // The name containing a space and an umlaut is refused with this message, and no Messages
        // class is created.
        assertEquals("Der eingegebene Name enthält ungültige Zeichen.", IdeLog.errors.single())
        assertFalse(Files.exists(illegalName.resolve("demo/Messages.java")))

        val missingParameter = externalizeGreeting("greeting", "Hello!")
        // The German text has one %s and the English text none, so EnglishTextValidation's message
        // names 1 and 0.
        assertEquals("Expected 1 parameters but got 0 for String 'Hello!'", IdeLog.errors.single())
        assertFalse(Files.exists(missingParameter.resolve("demo/Messages.java")))
    }
}
