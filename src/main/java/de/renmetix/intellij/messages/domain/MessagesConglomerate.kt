package de.renmetix.intellij.messages.domain

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile

/**
 * Normalizes all line separators in the current Java file
 */
internal fun normalizeLineSeparatorsToLf(file: PsiFile) {
    if (file !is PsiJavaFile) return

    val virtualFile: VirtualFile = file.virtualFile ?: return
    val lfNormalized = file.text.lfNormalized()

    // Skips the write when nothing changed, so files already using LF are not rewritten.
    if (lfNormalized == file.text) return

    // Re-encodes with the file's own charset so the byte content keeps its encoding.
    val charset = virtualFile.charset
    val bytes = lfNormalized.toByteArray(charset)
    virtualFile.setBinaryContent(bytes)
}

private fun String.lfNormalized(): String {
    // CRLF must be replaced before lone CR, or "\r\n" would become two line feeds; e.g.
    // "a\r\nb\rc" becomes "a\nb\nc".
    return replace("\r\n", "\n").replace('\r', '\n')
}
