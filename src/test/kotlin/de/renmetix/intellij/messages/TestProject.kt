package de.renmetix.intellij.messages

import com.intellij.openapi.ui.DialogWrapper
import de.renmetix.intellij.messages.dialogs.LocalizeLiteralsDialogForJava
import standin.Host
import standin.IdeLog
import standin.Ide
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JCheckBox
import javax.swing.JTextField
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor

/**
 * Holds the superclass of the generated Messages class; the tests expect it to be imported from
 * i18n.
 */
val ABSTRACT_MESSAGES = "i18n/AbstractMessages.java" to "package i18n;\n\npublic abstract class AbstractMessages {}"

/**
 * Its literals are a concatenation, a format call and a plain text in this order, and
 * positionOf(..., "Hallo") lands on the first.
 */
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

/** A project whose greeting is externalized, as the externalize intention leaves it. */
fun externalizedGreeting(vararg more: Pair<String, String>): Path = openProject(ABSTRACT_MESSAGES, GREETER, *more).also { folder ->
    answerDialogs(localize("greeting", "Hello %s!"))
    Ide.intention("ExternalizeStringLiteralIntentionAction", GREETER.first, folder.positionOf(GREETER.first, "Hallo"))
}

/** Writes the files into a new folder and opens it in the stand-in IDE. */
fun openProject(vararg files: Pair<String, String>): Path {
    val folder = Files.createTempDirectory("project")
    // Creates missing parent folders, removes the common indent and ends each file with exactly
    // one newline, which the file comparisons rely on.
    files.forEach { (path, text) -> folder.resolve(path).also { Files.createDirectories(it.parent) }.let { Files.writeString(it, text.trimIndent() + "\n") } }
    Ide.open(folder)
    // Drops errors logged while opening, so each test sees only the errors of its own steps.
    IdeLog.errors.clear()
    return folder
}

fun Path.text(path: String): String = Files.readString(resolve(path))

/** 1-based line and column of the first occurrence of the snippet in the file. */
fun Path.positionOf(path: String, snippet: String): String {
    val before = text(path).substringBefore(snippet)
    // For a text before the snippet of "x\n  ", there is 1 newline, so the line is 2, and the
    // column is 4 - 1 = 3. A missing snippet gives the position after the whole text.
    return "${before.count { it == '\n' } + 1}:${before.length - before.lastIndexOf('\n')}"
}

/**
 * Depth-first, with each component before its children, so the list order follows the layout.
 */
fun <T> Container.all(type: Class<T>): List<T> = components.flatMap { listOfNotNull(type.takeIf { t -> t.isInstance(it) }?.cast(it)) + ((it as? Container)?.all(type) ?: emptyList()) }

typealias DialogAnswer = (DialogWrapper) -> Boolean

/** Answers the dialogs in turn, as a person would; an answer returns whether it presses OK. */
fun answerDialogs(vararg answers: DialogAnswer) {
    val queue = ArrayDeque(answers.toList())
    // Replaces any earlier hook. A dialog beyond the last answer makes removeFirst throw
    // NoSuchElementException.
    DialogWrapper.testHook = { dialog -> queue.removeFirst()(dialog) }
}

/**
 * Types the name into the first text field and sets the English text, then presses OK; only
 * LocalizeLiteralsDialogForJava is accepted.
 */
fun localize(operationName: String, english: String = ""): DialogAnswer = { dialog ->
    (dialog as LocalizeLiteralsDialogForJava).contentPanel!!.all(JTextField::class.java).first().text = operationName
    dialog.englishTextArea.text = english
    true
}

val cancel: DialogAnswer = { false }

/**
 * Row numbers are 0-based indexes into the dialog's check boxes in layout order.
 */
fun tick(vararg rows: Int): DialogAnswer = { dialog ->
    val boxes = dialog.contentPanel!!.all(JCheckBox::class.java)
    rows.forEach { boxes[it].isSelected = true }
    true
}

/** Runs the action of plugin.xml with the given id as the IDE does, on the file or folder. */
fun runAction(id: String, path: String?, editor: Editor? = null): Presentation {
    val file = path?.let(Host::file)
    // A folder is passed without a PSI file, only as a virtual file.
    val event = AnActionEvent(Ide.dataContext(file, file?.takeUnless { it.isDirectory }?.let(Host::psiFile), editor))
    Ide.perform(ActionManager.getInstance().getAction(id)!!, event)
    return event.presentation
}


