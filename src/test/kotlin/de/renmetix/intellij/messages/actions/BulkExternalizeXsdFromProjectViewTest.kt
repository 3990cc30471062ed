package de.renmetix.intellij.messages.actions

import de.renmetix.intellij.messages.openProject
import de.renmetix.intellij.messages.runAction
import de.renmetix.intellij.messages.text
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.DeeplStandIn
import standin.IdeLog

class BulkExternalizeXsdFromProjectViewTest {
    companion object {
        private val deepl = DeeplStandIn.start(0)

        @JvmStatic @BeforeAll
        fun pointDeeplHere() { System.setProperty("deepl.url", "http://127.0.0.1:${deepl.address.port}/v2/translate") }

        @JvmStatic @AfterAll
        fun stopDeepl() = deepl.stop(0)
    }

    @Test
    fun `translates the documentation and texts of a schema once`() {
        val folder = openProject("schema.xsd" to """
            <xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema">
                <xs:element name="kunde">
                    <xs:annotation>
                        <xs:documentation xml:lang="de">Der Kunde</xs:documentation>
                        <xs:appinfo>
                            <text xml:lang="de"><name>Kunde</name><pluralName>Kunden</pluralName></text>
                        </xs:appinfo>
                    </xs:annotation>
                </xs:element>
                <xs:element name="bestellung">
                    <xs:annotation>
                        <xs:documentation xml:lang="de">Die Bestellung</xs:documentation>
                        <xs:documentation xml:lang="en">The order</xs:documentation>
                    </xs:annotation>
                </xs:element>
            </xs:schema>
        """, "noname.xsd" to """<r><text xml:lang="de"><pluralName>Kunden</pluralName></text></r>""")
        runAction("BulkExternalizeXsdFromProjectView", "schema.xsd")
        val translated = folder.text("schema.xsd")
        assertTrue(Regex("""Der Kunde</xs:documentation>\s*<xs:documentation xml:lang="en">The Customer</""").containsMatchIn(translated))
        assertTrue("""<text xml:lang="en"><name>Customer</name><pluralName>Customers</pluralName></text>""" in translated)
        // bestellung already had an English documentation, so finding exactly one match shows that
        // none was added.
        assertEquals(1, Regex("xml:lang=\"en\">The order").findAll(translated).count())

        runAction("BulkExternalizeXsdFromProjectView", "schema.xsd")
        // The second run must leave the file exactly as the first run left it.
        assertEquals(translated, folder.text("schema.xsd"))

        runAction("BulkExternalizeXsdFromProjectView", "noname.xsd")
        // noname.xsd holds only a pluralName, so the single logged error is the one for the
        // missing name tag.
        assertEquals(listOf("Cannot translate a text without a name tag"), IdeLog.errors)
    }
}
