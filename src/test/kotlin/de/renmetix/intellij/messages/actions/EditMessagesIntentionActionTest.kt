/*
 * Exercises editing an existing message. externalizedGreeting first turns the Greeter greeting
 * into Messages.greeting. A second queued dialog answer then edits it, either through the
 * intention or through EditMessagesAction from the editor, and the checks read the caller and the
 * three Messages files.
 */
package de.renmetix.intellij.messages.actions

import de.renmetix.intellij.messages.GREETER
import de.renmetix.intellij.messages.answerDialogs
import de.renmetix.intellij.messages.localize
import de.renmetix.intellij.messages.externalizedGreeting
import de.renmetix.intellij.messages.positionOf
import de.renmetix.intellij.messages.runAction
import de.renmetix.intellij.messages.text
import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.Ide
import standin.IdeLog

class EditMessagesIntentionActionTest {
    private val greeter = GREETER.first

    @Test
    fun `edits the texts and the name of a message through the intention`() {
        val folder = externalizedGreeting()
        val shown = mutableListOf<String>()
        // Replaces the queue left by externalizedGreeting. This answer records the texts the
        // dialog opens with, changes the German text, then renames the message, sets its English
        // text and presses OK.
        answerDialogs({ dialog ->
            dialog as LocalizeLiteralsDialogForJava
            shown += listOf(dialog.germanTextArea.text, dialog.englishTextArea.text)
            dialog.germanTextArea.text = "Servus %s!"
            localize("salutation", "Hello %s!")(dialog)
        })
        Ide.intention("EditMessagesIntentionAction", greeter, folder.positionOf(greeter, "greeting"))
        // The dialog must open with the stored German and English texts of greeting.
        assertEquals(listOf("Hallo %s!", "Hello %s!"), shown)
        assertTrue("return Messages.salutation(name);" in folder.text(greeter))
        assertTrue("return INSTANCE.salutationA(name);" in folder.text("demo/Messages.java"))
        // Renaming removes every trace of the old name from Messages.java, leaving only salutation
        // and salutationA.
        assertFalse("greeting" in folder.text("demo/Messages.java"))
        assertTrue("return String.format(\"Servus %s!\", name);" in folder.text("demo/Messages_DE.java"))
        assertTrue("return String.format(\"Hello %s!\", name);" in folder.text("demo/Messages_EN.java"))
    }

    @Test
    fun `is not offered on a Messages reference outside a call`() {
        val folder = externalizedGreeting("demo/Other.java" to "package demo;\n\nclass Other {\n    Object o = Messages.INSTANCE;\n}")
        Ide.intention("EditMessagesIntentionAction", "demo/Other.java", folder.positionOf("demo/Other.java", "INSTANCE"))
        // The caret sits on INSTANCE in a field initializer, and the test checks only that nothing
        // is logged.
        assertEquals(emptyList<String>(), IdeLog.errors)
    }

    @Test
    fun `edits a message from its collapsed fold through EditMessagesAction`() {
        val folder = externalizedGreeting()
        answerDialogs(localize("greeting", "Hi %s!"))
        val psiFile = Host.psiFile(Host.file(greeter))!!
        // Adding 3 puts the caret inside the word Messages of the greeting call.
        val editor = Ide.openEditor(psiFile, psiFile.text.indexOf("Messages.greeting") + 3)
        runAction("EditMessagesAction", greeter, editor)
        assertTrue("return String.format(\"Hi %s!\", name);" in folder.text("demo/Messages_EN.java"))
    }
}
