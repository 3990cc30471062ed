package de.renmetix.intellij.messages.util.psiNavigation

import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PackageScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.PsiLiteralUtil
import com.intellij.psi.util.PsiTreeUtil
import de.renmetix.intellij.messages.domain.Language

object MessagesExtractionHelper {
    /**
     * Takes a method call expression (e.g. ComponentAlertMessages.componentAlertInfo(...)) and finds the text that should be displayed inside the resulting message.
     * In order to do this, it uses the method call, and the current language to find the *concrete* ("A"-suffixed) message call. This call contains a PsiLiteralExpression which
     * can be extracted and transformed to its text value.
     *
     * For example, if the language is EN, and methodCall is ComponentAlertMessages.componentAlertInfo(...), this will look up ComponentAlertMessages_EN.componentAlertInfoA(...), and thus
     * the text of its PsiLiteralExpression and not the method arguments will be returned.
     */
    fun extractTextFromMessagesCall(methodCall: PsiMethodCallExpression, language: Language, enquoteText: Boolean = true): String? {
        val concreteMethod = getConcreteMethodCallForLanguage(methodCall, language)
        // A null concreteMethod finds no literal, so the result is null. Otherwise the first
        // string literal in the method's tree is used as the message text.
        val textAnchor = PsiTreeUtil.findChildOfType(concreteMethod, PsiLiteralExpression::class.java) ?: return null
        // With quoting, the raw source text is returned, including quotes and escapes. Without it,
        // the unescaped content is returned, which is null for a literal that is not a string.
        return if (enquoteText) textAnchor.text else PsiLiteralUtil.getStringLiteralContent(textAnchor)
    }

    /**
     * Takes a method call for a MessageLinks method (e.g. ComponentAlertMessages.componentAlertInfo(...)), and finds the corresponding method that will be called at runtime.
     * This means it finds the language specific implementation (e.g. ComponentAlertMessages_EN.componentAlertInfoA(...)) based on the given language.
     */
    fun getConcreteMethodCallForLanguage(methodCall: PsiMethodCallExpression, language: Language): PsiMethod? {
        val referenceName = methodCall.methodExpression.referenceName ?: return null
        // The concrete call uses the same name with an "A" suffix, e.g. "componentAlertInfo"
        // becomes "componentAlertInfoA".
        val methodNameToSearch = "${referenceName}A"

        val method = methodCall.resolveMethod() ?: return null
        val abstractMessageClass = method.containingClass ?: return null
        val scope = getSearchScope(abstractMessageClass)
        // Not deep, so only direct subclasses of the message class are candidates.
        val query = ClassInheritorsSearch.search(abstractMessageClass, scope, false)

        // The class name must end in "_" plus the language shortcut, e.g. "_EN". The first match
        // wins.
        val concreteMessageClass = query.firstOrNull { it.name?.endsWith("_${language.shortcut}") ?: false }
        // The method must be declared in the concrete class itself, because inherited methods are
        // not searched. Among overloads, the first one found is taken.
        return concreteMessageClass?.findMethodsByName(methodNameToSearch, false)?.firstOrNull()
    }

    /**
     * Takes a method call for a MessageLinks method (e.g. ComponentAlertMessages.componentAlertInfo(...)) as input, and returns a map of expressions to names.
     * The name is extracted from the original method (e.g. componentAlertInfo(component, reason), and the expression (e.g. myComponent) is the expression of the call statement.
     * This means that component (from the method definition) will be mapped to myComponent (the call statement).
     */
    fun getParametersFromMessagesCallWithNames(psiElement: PsiMethodCallExpression): MutableMap<PsiExpression, String> {
        val ret = mutableMapOf<PsiExpression, String>()

        val expressions = psiElement.argumentList.expressions
        // A call without arguments returns an empty map and skips resolving.
        if (expressions.isEmpty()) return ret
        val method = psiElement.resolveMethod() ?: return ret
        val parameters = method.parameterList?.parameters ?: return ret

        // Names are paired by position. A varargs call with more or fewer arguments than declared
        // parameters ends here.
        if (expressions.size != parameters.size) throw IllegalArgumentException("Parameter count of method call and resolved method do not align")

        for (i in expressions.indices) {
            ret[expressions[i]] = parameters[i].name
        }
        return ret
    }

    private fun getSearchScope(abstractMessageClass: PsiClass): GlobalSearchScope {
        // This is null when the directory has no package, e.g. outside a source root. In that case
        // the whole project is searched.
        val psiPackage = JavaDirectoryService.getInstance().getPackage(abstractMessageClass.containingFile.containingDirectory)
        if (psiPackage == null) {
            return GlobalSearchScope.allScope(abstractMessageClass.project)
        } else {
            // Subpackages are excluded, so the language classes must sit in the same package as
            // the message class.
            return PackageScope.packageScope(psiPackage, false)
        }
    }
}
