/*
 * Keeps a package's message classes in step with externalized strings.
 * findOrGenerateMessagesForClass finds or creates Messages.java and one Messages_<shortcut>.java
 * per Language in the source file's folder. write then adds or replaces a static wrapper and an
 * abstract method in Messages and an override in each translation class, and swaps the original
 * expression for a Messages call. put does each insertion, replacing by the old name when one is
 * given and otherwise appending before the closing brace. All edits run in one write command, and
 * the touched files are then rewritten with LF separators.
 */
package de.renmetix.intellij.messages.domain

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiShortNamesCache
import de.renmetix.intellij.messages.util.extensions.resolvedJavaType
import java.util.Locale

/**
 * Base class and file name; translation classes append _<shortcut> to it, and generated calls are
 * qualified with it.
 */
private const val MESSAGES = "Messages"
/**
 * Static field holding the language-specific implementation that every static wrapper delegates
 * to.
 */
private const val INSTANCE = "INSTANCE"

/**
 * The message classes of one Java package: the abstract Messages class with a static wrapper and an
 * abstract method per message, and one Messages_<SHORTCUT> subclass per language implementing it.
 */
class MessagesConglomerate private constructor(
    private val project: Project,
    private val messagesFile: PsiJavaFile,
    private val translationFiles: Map<Language, PsiJavaFile>
) {
    /**
     * Used both by put to build methods and by write to build the replacing call expression.
     */
    private val factory = JavaPsiFacade.getElementFactory(project)

    /**
     * Passing no old name makes put append every method instead of replacing one.
     */
    fun addExternalization(e: ExternalizationForJava) = write(e, null)

    /**
     * Rewrites the message called by e.expressionToBeExternalized (a Messages.<old>(...) call) for e.
     */
    fun replaceExistingExternalization(e: ExternalizationForJava) =
        write(e, (e.expressionToBeExternalized as PsiMethodCallExpression).methodExpression.referenceName)

    private fun write(e: ExternalizationForJava, oldName: String?) = WriteCommandAction.runWriteCommandAction(project) {
        val parameters = e.getParameters()
        // Entries and values of the same map iterate in the same order, so declaration and
        // argument list line up: parameters {a -> n, b -> name} typed int and String give "int n,
        // String name" and "n, name".
        val declaration = parameters.entries.joinToString(", ") { (expression, name) -> "${expression.resolvedJavaType} $name" }
        val names = parameters.values.joinToString(", ")
        // single() throws unless the file holds exactly one top-level class.
        val messagesClass = messagesFile.classes.single()
        // The public static entry point forwards to the protected method with suffix A on
        // INSTANCE.
        put(messagesClass, oldName, "public static String ${e.name}($declaration) {\n        return $INSTANCE.${e.name}A($names);\n    }")
        // The abstract counterpart is looked up under the old name plus A, matching the wrapper's
        // naming.
        put(messagesClass, oldName?.plus("A"), "protected abstract String ${e.name}A($declaration);")
        for ((language, file) in translationFiles) {
            // A language without a translation yields an empty literal; escaping keeps quotes and
            // backslashes valid inside the Java string literal.
            val text = StringUtil.escapeStringCharacters(e.translations[language]?.content ?: "")
            // With parameters the text is a format pattern, e.g. "Hello %s" with names "name"
            // becomes String.format("Hello %s", name).
            val value = if (parameters.isEmpty()) "\"$text\"" else "String.format(\"$text\", $names)"
            put(file.classes.single(), oldName?.plus("A"), "@Override\n    protected String ${e.name}A($declaration) {\n        return $value;\n    }")
        }
        val expression = e.expressionToBeExternalized
        val sourceFile = expression.containingFile
        // Reuses the source text of the original argument expressions, in the same order as the
        // declared parameters.
        val call = "$MESSAGES.${e.name}(${parameters.keys.joinToString(", ") { it.text }})"
        // The old expression is the context, so names in the arguments resolve in its scope.
        expression.replace(factory.createExpressionFromText(call, expression))
        (translationFiles.values + messagesFile + sourceFile).forEach(::normalizeLineSeparatorsToLf)
    }

    /**
     * Replaces the method named oldName, or appends the method at the end of the class.
     */
    private fun put(psiClass: PsiClass, oldName: String?, text: String) {
        // psiClass as context lets the factory resolve the types used in the text.
        val method = factory.createMethodFromText(text, psiClass)
        // Only the first method of that name declared in the class itself is replaced; further
        // overloads stay.
        val oldMethod = oldName?.let { psiClass.findMethodsByName(it, false).firstOrNull() }
        if (oldMethod != null) {
            oldMethod.replace(method)
            return
        }
        // There is no formatter in every host, so the method is put on lines of its own here.
        val parserFacade = PsiParserFacade.getInstance(project)
        // Inserted just before the closing brace, so new methods land at the end in call order.
        val added = psiClass.addBefore(method, psiClass.rBrace)
        // The trailing newline keeps the closing brace on its own line.
        psiClass.addAfter(parserFacade.createWhiteSpaceFromText("\n"), added)
        // When no whitespace precedes the method, its indentation is left as it is.
        val whitespace = added.prevSibling as? PsiWhiteSpace ?: return
        // Right after the opening brace a single newline is used, otherwise a blank line separates
        // it from the previous member, both with four-space indent.
        whitespace.replace(parserFacade.createWhiteSpaceFromText(if (whitespace.prevSibling == psiClass.lBrace) "\n    " else "\n\n    "))
    }

    companion object {
        /**
         * Finds the message classes in the folder of javaFile and generates the missing ones.
         */
        fun findOrGenerateMessagesForClass(javaFile: PsiJavaFile, project: Project): MessagesConglomerate {
            // Generated files go next to the source file, so the message classes share its
            // package.
            val folder = javaFile.containingDirectory.virtualFile
            val packageName = javaFile.packageName
            // The default package gets no package statement.
            val packageLine = if (packageName.isEmpty()) "" else "package $packageName;\n\n"
            val abstractMessages = PsiShortNamesCache.getInstance(project)
                .getClassesByName("AbstractMessages", GlobalSearchScope.allScope(project)).firstOrNull()?.qualifiedName
            // An AbstractMessages found in another package is imported; when none is found or it
            // is in this package, no import is written.
            val importLine = if (abstractMessages == null || abstractMessages == "$packageName.AbstractMessages") "" else "import $abstractMessages;\n\n"
            // The default locale's language picks the implementation INSTANCE uses, falling back
            // to the first Language.
            val current = Language.fromShortcut(Locale.getDefault().language) ?: Language.values().first()

            // Existing files are kept untouched; only missing ones are created from the template.
            val messagesFile = findOrGenerate(project, folder, MESSAGES) {
                "$packageLine${importLine}public abstract class $MESSAGES extends AbstractMessages {\n" +
                        "    private static final $MESSAGES $INSTANCE = new ${MESSAGES}_${current.shortcut}();\n}\n"
            }
            // Every Language gets a translation file, so write emits one override per language.
            val translationFiles = Language.values().associateWith { language ->
                findOrGenerate(project, folder, "${MESSAGES}_${language.shortcut}") {
                    "${packageLine}public class ${MESSAGES}_${language.shortcut} extends $MESSAGES {\n}\n"
                }
            }
            return MessagesConglomerate(project, messagesFile, translationFiles)
        }

        private fun findOrGenerate(project: Project, folder: VirtualFile, className: String, text: () -> String): PsiJavaFile {
            val fileName = "$className.java"
            // Creating the file needs a write action; the content is encoded in the new file's
            // charset.
            val file = folder.findChild(fileName) ?: ApplicationManager.getApplication().runWriteAction(Computable {
                folder.createChildData(this, fileName).apply { setBinaryContent(text().toByteArray(charset)) }
            })
            return PsiManager.getInstance(project).findFile(file) as PsiJavaFile
        }
    }
}

/**
 * Normalizes all line separators in the current Java file
 */
internal fun normalizeLineSeparatorsToLf(file: PsiFile) {
    // Non-Java files and files without a virtual file are left alone.
    if (file !is PsiJavaFile) return

    val virtualFile: VirtualFile = file.virtualFile ?: return
    // Example: "a\r\nb\rc" becomes "a\nb\nc".
    val lfNormalized = file.text.lfNormalized()

    // Skips the write when nothing changes.
    if (lfNormalized == file.text) return

    // Bytes are encoded in the file's own charset.
    val charset = virtualFile.charset
    val bytes = lfNormalized.toByteArray(charset)
    virtualFile.setBinaryContent(bytes)
}

private fun String.lfNormalized(): String {
    // CRLF is replaced first so it becomes one newline rather than two.
    return replace("\r\n", "\n").replace('\r', '\n')
}
