// Stand-in for IntelliJ IDEA: the start. Opens a folder of sources and runs one command the way the IDE runs the plug-in.
package standin

import com.intellij.codeInsight.folding.impl.EditorFoldingInfo
import com.intellij.codeInsight.hints.declarative.CollapseState
import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.EndOfLinePosition
import com.intellij.codeInsight.hints.declarative.HintFormat
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import java.awt.BorderLayout
import java.awt.Component
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import java.awt.FlowLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent

/** The IDE's own action that expands the collapsed fold at the caret. */
class ExpandRegion : AnAction() {
    override fun update(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR)
        e.presentation.isEnabledAndVisible = editor?.foldingModel?.getCollapsedRegionAtOffset(editor.caretModel.offset) != null
    }

    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        editor.foldingModel.getCollapsedRegionAtOffset(editor.caretModel.offset)?.isExpanded = true
    }
}

object Ide {
    private val editorFiles = mutableMapOf<Editor, PsiFile>()

    /** Opens a project and registers the plug-in's actions, as the IDE does at start. */
    fun open(folder: Path) {
        Host.open(folder)
        editorFiles.clear()
        PluginXml.registerActions()
        ExpandRegion().also {
            it.templatePresentation.text = "Expand"
            ActionManager.getInstance().registerAction("ExpandRegion", it)
            KeymapUtil.shortcuts[it] = "Ctrl+NumPad +"
        }
    }

    /**
     * Only the project, virtual file, PSI file and editor keys are answered here; every other data
     * key gives null, whereas the IDE's data context supplies many more.
     */
    fun dataContext(file: VirtualFile?, psiFile: PsiFile?, editor: Editor?) = DataContext { id ->
        when (id) {
            CommonDataKeys.PROJECT.name -> Host.project
            CommonDataKeys.VIRTUAL_FILE.name -> file
            CommonDataKeys.PSI_FILE.name -> psiFile
            CommonDataKeys.EDITOR.name -> editor
            else -> null
        }
    }

    fun dataContextOf(component: Component): DataContext {
        val editor = editorFiles.keys.firstOrNull { SwingUtilities.isDescendingFrom(component, it.contentComponent) }
        val psiFile = editor?.let { editorFiles[it] }
        return dataContext(psiFile?.virtualFile, psiFile, editor)
    }

    /** Updates the action and runs it when it is enabled; says so when it is not. */
    fun perform(action: AnAction, event: AnActionEvent): Boolean {
        action.update(event)
        val name = action.templateText ?: action.javaClass.simpleName
        when {
            !event.presentation.isVisible -> println("$name is hidden here")
            !event.presentation.isEnabled -> println("$name is disabled here")
            else -> return report { action.actionPerformed(event) }
        }
        return false
    }

    /** Runs a step of the plug-in; an exception is printed with its message. Changed files are written back. */
    fun report(step: () -> Unit): Boolean {
        try {
            step()
            return true
        } catch (e: Throwable) {
            IdeLog.error(e.message ?: e.toString())
            return false
        } finally {
            Host.saveAll()
        }
    }

    fun offset(psiFile: PsiFile, position: String): Int {
        val (line, column) = position.split(":").map { it.toInt() }
        val lines = psiFile.text.split("\n")
        return lines.take(line - 1).sumOf { it.length + 1 } + column - 1
    }

    /** An editor on the file with its folds built and collapsed as the folding builder says, and the caret at offset. */
    fun openEditor(psiFile: PsiFile, offset: Int): EditorImpl {
        val document = Host.document(psiFile)
        val editor = EditorFactory.getInstance().createEditor(document, Host.project) as EditorImpl
        editorFiles[editor] = psiFile
        PluginXml.foldingBuilders[psiFile.language.id]?.let { builder ->
            builder.buildFoldRegions(psiFile, document, false).forEach { descriptor: FoldingDescriptor ->
                val region = editor.foldingModel.addFoldRegion(descriptor.range.startOffset, descriptor.range.endOffset, builder.getPlaceholderText(descriptor.element)!!)
                EditorFoldingInfo.get(editor).addRegion(region, descriptor.element.psi)
                // Collapsing asks the builder by element, so a collapse flag set on the descriptor
                // itself is ignored here, unlike the IDE.
                region.isExpanded = !builder.isCollapsedByDefault(descriptor.element)
            }
        }
        editor.caretModel.moveToOffset(offset)
        editor.render()
        return editor
    }

    fun intention(name: String, path: String, position: String) {
        val intention = PluginXml.intentions.firstOrNull { it.javaClass.simpleName == name } ?: return println("No intention $name in plugin.xml")
        val psiFile = Host.psiFile(Host.file(path))!!
        val editor = openEditor(psiFile, offset(psiFile, position))
        if (!intention.isAvailable(Host.project, editor, psiFile)) return println("\"${intention.getText()}\" is not available at $path $position")
        report {
            if (intention.startInWriteAction()) WriteCommandAction.runWriteCommandAction(Host.project) { intention.invoke(Host.project, editor, psiFile) }
            else CommandProcessor.getInstance().executeCommand(Host.project, { intention.invoke(Host.project, editor, psiFile) }, intention.getText(), null)
        }
    }

    fun action(id: String, path: String?, position: String?) {
        val action = ActionManager.getInstance().getAction(id) ?: return println("No action $id in plugin.xml")
        val file = path?.let(Host::file)
        val psiFile = file?.takeUnless { it.isDirectory }?.let(Host::psiFile)
        val editor = if (position != null && psiFile != null) openEditor(psiFile, offset(psiFile, position)) else null
        perform(action, AnActionEvent(dataContext(file, psiFile, editor)))
    }

    fun folding(path: String) {
        val psiFile = Host.psiFile(Host.file(path))!!
        val document = Host.document(psiFile)
        val builder = PluginXml.foldingBuilders[psiFile.language.id] ?: return
        builder.buildFoldRegions(psiFile, document, false).forEach {
            val collapsed = if (builder.isCollapsedByDefault(it.element)) "collapsed" else "expanded"
            println("line ${document.getLineNumber(it.range.startOffset) + 1} ${it.range} ${builder.getPlaceholderText(it.element)} $collapsed")
        }
    }

    /** The text of one hint, with a collapsible part shown as its state says. */
    private class HintText : CollapsiblePresentationTreeBuilder {
        val text = StringBuilder()
        override fun text(text: String) { this.text.append(text) }
        override fun toggleButton(builder: PresentationTreeBuilder.() -> Unit) = builder()
        override fun collapsibleList(state: CollapseState, expandedState: CollapsiblePresentationTreeBuilder.() -> Unit, collapsedState: CollapsiblePresentationTreeBuilder.() -> Unit) =
            if (state == CollapseState.Collapsed) collapsedState() else expandedState()
    }

    fun hints(psiFile: PsiFile): List<String> {
        val provider = PluginXml.inlayHintsProviders[psiFile.language.id] ?: return emptyList()
        // Only a SharedBypassCollector is driven here; a provider whose collector is of another
        // kind yields no hints, while the IDE runs that kind as well.
        val collector = provider.createCollector(psiFile, openEditor(psiFile, 0)) as? SharedBypassCollector ?: return emptyList()
        val hints = mutableListOf<String>()
        val sink = object : InlayTreeSink {
            override fun addPresentation(position: EndOfLinePosition, payloads: List<Any>?, tooltip: String?, hintFormat: HintFormat, builder: PresentationTreeBuilder.() -> Unit) {
                hints += "line ${position.line + 1}: ${HintText().apply(builder).text}"
            }
        }
        SyntaxTraverser.psiTraverser(psiFile).forEach { collector.collectFromElement(it, sink) }
        return hints
    }

    private fun window(title: String, content: Component, onClose: () -> Unit = {}) {
        val closed = CountDownLatch(1)
        SwingUtilities.invokeLater {
            JFrame(title).apply {
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
                add(content)
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosed(e: WindowEvent) { onClose(); closed.countDown() }
                })
                setSize(900, 600)
                isVisible = true
            }
        }
        closed.await()
    }

    fun editor(path: String, position: String) {
        val psiFile = Host.psiFile(Host.file(path))!!
        lateinit var editor: EditorImpl
        SwingUtilities.invokeAndWait { editor = openEditor(psiFile, offset(psiFile, position)) }
        window(path, JScrollPane(editor.contentComponent))
    }

    fun settings() {
        val configurable = PluginXml.configurables.single()
        SwingUtilities.invokeAndWait {
            val dialog = JDialog(null as java.awt.Frame?, configurable.getDisplayName(), true)
            val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
            buttons.add(JButton("OK").apply {
                addActionListener {
                    try {
                        if (configurable.isModified()) configurable.apply()
                        dialog.dispose()
                    } catch (e: ConfigurationException) {
                        JOptionPane.showMessageDialog(dialog, e.message, configurable.getDisplayName(), JOptionPane.ERROR_MESSAGE)
                    }
                }
            })
            buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
            dialog.add(configurable.createComponent()!!, BorderLayout.CENTER)
            dialog.add(buttons, BorderLayout.SOUTH)
            configurable.reset()
            dialog.pack()
            dialog.isVisible = true
            configurable.disposeUIResources()
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        if (args.size < 2) {
            println("usage: ide <folder> intention <class> <file> <line>:<column> | action <id> [<file or folder> [<line>:<column>]] | folding <file> | hints <file> | editor <file> <line>:<column> | settings")
            return
        }
        open(Path.of(args[0]))
        val commandArguments = args.drop(2)
        try {
            when (args[1]) {
                "intention" -> intention(commandArguments[0], commandArguments[1], commandArguments[2])
                "action" -> action(commandArguments[0], commandArguments.getOrNull(1), commandArguments.getOrNull(2))
                "folding" -> folding(commandArguments[0])
                "hints" -> hints(Host.psiFile(Host.file(commandArguments[0]))!!).forEach(::println)
                "editor" -> editor(commandArguments[0], commandArguments[1])
                "settings" -> settings()
                else -> println("unknown command ${args[1]}")
            }
        } finally {
            PluginXml.saveSettings()
        }
        System.exit(0)
    }
}
