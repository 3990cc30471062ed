package de.renmetix.intellij.messages

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import standin.Host
import standin.IdeLog
import standin.Ide
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JTextField

val ABSTRACT_MESSAGES = "i18n/AbstractMessages.java" to "package i18n;\n\npublic abstract class AbstractMessages {}"

val GREETER = "demo/Greeter.java" to """
    package demo;

    public class Greeter {
        public String greet(String name) {
            return "Hallo " + name + "!";
        }

        public String mails(int count) {
            return String.format("Sie haben %s neue Nachrichten", count);
        }

        public String bye() {
            return "Tschüss";
        }
    }
"""

/** Writes the files into a new folder and opens it in the stand-in IDE. */
fun openProject(vararg files: Pair<String, String>): Path {
    val folder = Files.createTempDirectory("project")
    files.forEach { (path, text) -> folder.resolve(path).also { Files.createDirectories(it.parent) }.let { Files.writeString(it, text.trimIndent() + "\n") } }
    Ide.open(folder)
    IdeLog.errors.clear()
    return folder
}

fun Path.text(path: String): String = Files.readString(resolve(path))

/** 1-based line and column of the first occurrence of the snippet in the file. */
fun Path.positionOf(path: String, snippet: String): String {
    val before = text(path).substringBefore(snippet)
    return "${before.count { it == '\n' } + 1}:${before.length - before.lastIndexOf('\n')}"
}

fun <T> Container.all(type: Class<T>): List<T> = components.flatMap { listOfNotNull(type.takeIf { t -> t.isInstance(it) }?.cast(it)) + ((it as? Container)?.all(type) ?: emptyList()) }

/** Answers each localization dialog with the given operation name (and texts), pressing OK. */
fun answerLocalizeDialogs(vararg answers: (LocalizeLiteralsDialogForJava) -> Boolean) {
    val queue = ArrayDeque(answers.toList())
    DialogWrapper.testHook = { dialog -> queue.removeFirst()(dialog as LocalizeLiteralsDialogForJava) }
}

fun LocalizeLiteralsDialogForJava.operationName(name: String) {
    contentPanel!!.all(JTextField::class.java).first().text = name
}

val shownMessages = mutableListOf<String>()

fun answerMessages(answer: Int) {
    Messages.testAnswer = { shownMessages += it; answer }
}

val project get() = Host.project
