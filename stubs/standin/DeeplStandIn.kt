// Stand-in for the DeepL API server: answers POST /v2/translate on loopback, translating word by word from deepl-glossary.txt.
package standin

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.InetSocketAddress
import java.net.URLDecoder

object DeeplStandIn {
    /** German word to English word, from the glossary beside this file. */
    private val germanToEnglish = javaClass.getResourceAsStream("deepl-glossary.txt")!!.bufferedReader().readLines()
        .filter { '=' in it }.associate { it.substringBefore('=').trim().lowercase() to it.substringAfter('=').trim() }
    private val englishToGerman = germanToEnglish.entries.reversed().associate { (german, english) -> english.lowercase() to german }

    /** Translates each word the glossary knows, keeping its capital; everything else stays as it is. */
    fun translate(text: String, sourceLanguage: String, targetLanguage: String): String {
        val glossary = if (sourceLanguage.lowercase() == "de" && targetLanguage.lowercase() == "en") germanToEnglish
        else if (sourceLanguage.lowercase() == "en" && targetLanguage.lowercase() == "de") englishToGerman else emptyMap()
        return Regex("\\p{L}+").replace(text) { word ->
            val translated = glossary[word.value.lowercase()] ?: return@replace word.value
            if (word.value[0].isUpperCase()) translated.replaceFirstChar { it.uppercase() } else translated
        }
    }

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        // No authentication key is checked, unlike DeepL, which refuses a request without one.
        createContext("/v2/translate") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { '=' in it }
                .map { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            // Without source_lang German is assumed, and without target_lang English, where DeepL
            // detects the source language and rejects a request with no target language.
            val source = form.firstOrNull { it.first == "source_lang" }?.second ?: "de"
            val target = form.firstOrNull { it.first == "target_lang" }?.second ?: "en"
            val translations = form.filter { it.first == "text" }.map { (_, text) ->
                JsonObject(mapOf("detected_source_language" to JsonPrimitive(source.uppercase()), "text" to JsonPrimitive(translate(text, source, target))))
            }
            val body = JsonObject(mapOf("translations" to JsonArray(translations))).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (exchange.requestMethod == "POST") 200 else 405, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8091)
        println("DeepL stand-in on http://127.0.0.1:${server.address.port}/v2/translate")
    }
}
