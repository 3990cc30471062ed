/*
 * Drives the settings page from plugin.xml. An out-of-range number is refused on apply, and valid
 * values are stored in the shared state. The Reset button restores the field defaults without
 * touching the stored state.
 */
package de.renmetix.intellij.messages.configuration

import com.intellij.openapi.options.ConfigurationException
import com.intellij.ui.components.fields.IntegerField
import de.renmetix.intellij.messages.all
import de.renmetix.intellij.messages.openProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.PluginXml
import javax.swing.JButton
import javax.swing.JCheckBox

class MessagesConfigurableTest {
    private val state get() = MessagesConfigurationState.INSTANCE

    /**
     * MessagesConfigurationState.INSTANCE outlives each test, so its defaults are restored
     * afterwards.
     */
    @AfterEach
    fun restoreSettings() = state.loadState(MessagesConfigurationState())

    @Test
    fun `applies the page, refuses a number out of bounds and resets the fields only`() {
        openProject()
        val configurable = PluginXml.configurables.single()
        val page = configurable.createComponent()!!
        configurable.reset()
        val maxChars = page.all(IntegerField::class.java).single()
        // Relies on component order: the second check box is the prefix option.
        val (_, prefixEnabled) = page.all(JCheckBox::class.java)

        maxChars.text = "1000"
        assertTrue(configurable.isModified())
        assertThrows<ConfigurationException> { configurable.apply() }
        // The failed apply must leave the state at its defaults.
        assertEquals(MessagesConfigurationState(), state)

        maxChars.text = "5"
        prefixEnabled.isSelected = false
        configurable.apply()
        assertEquals(MessagesConfigurationState(prefixEnabled = false, maxCharsToShowFolded = 5), state)

        page.all(JButton::class.java).single { it.text == "Reset" }.doClick()
        assertEquals("80", maxChars.text)
        // After Reset the field shows the default 80, while the stored value stays 5.
        assertEquals(5, state.maxCharsToShowFolded)
    }
}
