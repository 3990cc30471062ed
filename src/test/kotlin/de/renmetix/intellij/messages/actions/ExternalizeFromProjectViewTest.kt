/*
 * Drives the project-view externalize action on Greeter and checks when the action is visible and
 * when it is enabled.
 */
package de.renmetix.intellij.messages.actions

import de.renmetix.intellij.messages.ABSTRACT_MESSAGES
import de.renmetix.intellij.messages.GREETER
import de.renmetix.intellij.messages.answerDialogs
import de.renmetix.intellij.messages.cancel
import de.renmetix.intellij.messages.localize
import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.runAction
import de.renmetix.intellij.messages.text
import de.renmetix.intellij.messages.tick
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExternalizeFromProjectViewTest {
    @Test
    fun `externalizes the ticked literals of a file and skips a cancelled one`() {
        val folder = openProject(ABSTRACT_MESSAGES, GREETER)
        // The first answer ticks rows 0 to 2 of the literal list. Then one localize dialog follows
        // per ticked literal, in file order: Hallo becomes greeting, the format call is cancelled,
        // and Tschüss becomes farewell.
        answerDialogs(tick(0, 1, 2), localize("greeting", "Hello %s!"), cancel, localize("farewell", "Bye"))
        runAction("ExternalizeFromProjectView", GREETER.first)
        val greeter = folder.text(GREETER.first)
        assertTrue("return Messages.greeting(name);" in greeter)
        // The cancelled literal stays unchanged, while the literals after it are still
        // externalized.
        assertTrue("return String.format(\"Sie haben %s neue Nachrichten\", count);" in greeter)
        assertTrue("return Messages.farewell();" in greeter)
        assertTrue("return \"Bye\";" in folder.text("demo/Messages_EN.java"))
    }

    @Test
    fun `is disabled on a file that is not Java and hidden without a file`() {
        openProject("schema.xsd" to "<schema/>")
        val onSchema = runAction("ExternalizeFromProjectView", "schema.xsd")
        // On a non-Java file the action stays visible but disabled; with no file at all it is
        // hidden.
        assertEquals(true to false, onSchema.isVisible to onSchema.isEnabled)
        assertEquals(false, runAction("ExternalizeFromProjectView", null).isVisible)
    }
}
