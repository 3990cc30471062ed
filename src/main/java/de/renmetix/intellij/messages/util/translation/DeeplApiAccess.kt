/*
 * Sends text to DeepL's translate endpoint as a URL-encoded form POST and returns the first
 * translation in the JSON reply. translate builds the form fields, formData encodes each name and
 * value with utf8, and the reply body is decoded into Translations and Translation.
 */
package de.renmetix.intellij.messages.util.translation

import de.renmetix.intellij.messages.domain.Language
import de.renmetix.intellij.messages.util.exception.MessagesExternalizerException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object DeeplApiAccess {
    @Serializable
    data class Translations(val translations : List<Translation>)
    @Serializable
    data class Translation(val text : String, val detected_source_language: String)

    private const val API_KEY = "YOUR_DEEPL_API_KEY"

    fun translate(text: String, fromLang: Language, toLang: Language): String {
        val values = mapOf<String, String>(
            "auth_key" to API_KEY,
            "text" to text, // Keep formatting of this string 1:1
            "source_lang" to fromLang.getShortcutAsLowercase(),
            "target_lang" to toLang.getShortcutAsLowercase(),
        )

        val client: HttpClient = HttpClient.newBuilder().build()
        // The endpoint is read from the system property deepl.url and falls back to the free-tier
        // URL.
        val request = HttpRequest.newBuilder()
            .uri(URI.create(System.getProperty("deepl.url", "https://api-free.deepl.com/v2/translate")))
            .POST(formData(values))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .build()

        val response: HttpResponse<String> = client.send(request, HttpResponse.BodyHandlers.ofString())
        val body = response.body()
        // Any status other than 200 throws with the raw body, before JSON parsing is attempted.
        if (response.statusCode() != 200) {
            throw MessagesExternalizerException("DeepL answered ${response.statusCode()}: $body")
        }

        // Deserialize JSON response (e.g. '{"translations" : [{ "text": "...", "detected_source_language" : "..."}]}')
        val translations = Json.decodeFromString<Translations>(body)
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException.
        return translations.translations[0].text
    }

    private fun utf8(s: String): String = URLEncoder.encode(s, "UTF-8")

    /**
     * For example, text "a b" becomes "text=a+b"; pairs are joined with "&" in map order.
     */
    private fun formData(data: Map<String, String>) = HttpRequest.BodyPublishers.ofString(
        data.map { (name, value) -> "${utf8(name)}=${utf8(value)}" } .joinToString("&")
    )
}
