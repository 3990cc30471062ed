/*
 * Builds fold regions and hints for three Messages.greeting calls in Caller. It checks how the
 * prefix, length-limit and fold-by-default settings change them.
 */
package de.renmetix.intellij.messages.foldings

import de.renmetix.intellij.messages.configuration.MessagesConfigurationState
import de.renmetix.intellij.messages.externalizedGreeting
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.Host
import standin.Ide
import standin.PluginXml

class FoldingAndHintsTest {
    /**
     * One call passes a variable, one a short literal and one a long literal, which give the three
     * hint forms checked below.
     */
    private val caller = "demo/Caller.java" to """
        package demo;

        public class Caller {
            String a(String user) { return Messages.greeting(user); }
            String b() { return Messages.greeting("Bob"); }
            String c() { return Messages.greeting("Alexander"); }
        }
    """
    private val state get() = MessagesConfigurationState.INSTANCE

    @AfterEach
    fun restoreSettings() = state.loadState(MessagesConfigurationState())

    private fun psiFile() = Host.psiFile(Host.file(caller.first))!!

    @Test
    fun `folds each Messages call into its German text as the settings say`() {
        externalizedGreeting(caller)
        val builder = PluginXml.foldingBuilders.getValue("JAVA")
        // A lambda, so each call rebuilds the regions with the settings in force at that moment.
        val regions = { builder.buildFoldRegions(psiFile(), Host.document(psiFile()), false).map { builder.getPlaceholderText(it.element) to builder.isCollapsedByDefault(it.element) } }
        assertEquals(List(3) { "\uD83C\uDF0D\"Hallo %s!\"" to true }, regions())
        state.prefixEnabled = false
        state.maxCharsToShowFolded = 5
        state.foldByDefault = false
        // Without the prefix and with a limit of 5, the text is cut to Hall followed by […], and
        // regions start expanded.
        assertEquals(List(3) { "\"Hall […]\"" to false }, regions())
    }

    @Test
    fun `hints the parameters of each Messages call while folding by default`() {
        externalizedGreeting(caller)
        assertEquals(listOf("line 4: name: String", "line 5: name: String (Bob)", "line 6: name: String (…)"), Ide.hints(psiFile()))
        state.foldByDefault = false
        // With folding by default turned off, no hints are given.
        assertEquals(emptyList<String>(), Ide.hints(psiFile()))
    }
}
