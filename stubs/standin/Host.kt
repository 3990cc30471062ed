// Stand-in for IntelliJ IDEA: the host's part of a running IDE, set up on IntelliJ's own core and Java PSI.
package standin

import com.intellij.core.CoreApplicationEnvironment
import com.intellij.core.JavaCoreApplicationEnvironment
import com.intellij.core.JavaCoreProjectEnvironment
import com.intellij.lang.jvm.facade.JvmElementProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.application.TransactionGuardImpl
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentWriteAccessGuard
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSetFactory
import com.intellij.openapi.vfs.local.CoreLocalFileSystem
import com.intellij.openapi.vfs.local.CoreLocalVirtualFile
import com.intellij.pom.PomModel
import com.intellij.pom.PomModelAspect
import com.intellij.pom.PomTransaction
import com.intellij.pom.java.InternalPersistentJavaLanguageLevelReaderService
import com.intellij.pom.tree.TreeAspect
import com.intellij.psi.JavaModuleSystem
import com.intellij.core.CoreJavaFileManager
import com.intellij.psi.impl.file.impl.JavaFileManager
import com.intellij.psi.PsiElementFinder
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.impl.PsiDocumentManagerBase
import com.intellij.psi.augment.PsiAugmentProvider
import com.intellij.psi.impl.DebugUtil
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.openapi.command.CommandProcessor
import com.intellij.util.pico.DefaultPicoContainer
import com.intellij.openapi.command.impl.CoreCommandProcessor
import org.jetbrains.kotlin.cli.jvm.modules.CoreJrtFileSystem
import com.intellij.psi.util.JavaClassSupers
import com.intellij.psi.impl.JavaClassSupersImpl
import com.intellij.psi.impl.compiled.ClsCustomNavigationPolicy
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.impl.PsiModificationTrackerImpl
import com.intellij.psi.impl.PsiElementFinderImpl
import com.intellij.psi.impl.source.codeStyle.IndentHelper
import com.intellij.psi.impl.source.tree.TreeCopyHandler
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.impl.source.xml.XmlFileImpl
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.lang.ASTNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.PsiTreeChangeListener
import com.intellij.psi.impl.PsiTreeChangePreprocessor
import com.intellij.psi.impl.PsiParserFacadeImpl
import org.apache.log4j.Level
import com.intellij.openapi.util.UserDataHolderBase
import java.io.File
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path

/** Local files that can be written, created and deleted, as in the IDE (the core's own are read-only); one instance a file, as in the IDE. */
class WritableFileSystem : CoreLocalFileSystem() {
    private val files = mutableMapOf<Path, WritableFile>()
    fun file(path: Path): WritableFile = files.getOrPut(path.toAbsolutePath().normalize()) { WritableFile(this, path.toAbsolutePath().normalize()) }
    override fun findFileByNioFile(file: Path): VirtualFile? = if (Files.exists(file)) file(file) else null
    override fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Path.of(path))
    override fun findFileByIoFile(file: File): VirtualFile? = findFileByNioFile(file.toPath())
    override fun createChildFile(requestor: Any?, parent: VirtualFile, name: String): VirtualFile = file(Files.createFile(parent.toNioPath().resolve(name)))
    override fun deleteFile(requestor: Any?, file: VirtualFile) {
        // Files.delete throws on a non-empty directory, where IntelliJ's local file system deletes
        // the directory with its contents; no file events are sent either.
        Files.delete(file.toNioPath())
        files.remove(file.toNioPath())
    }
}

class WritableFile(private val fs: WritableFileSystem, private val path: Path) : CoreLocalVirtualFile(fs, path) {
    /**
     * Always true, where IntelliJ reports a read-only file as not writable.
     */
    override fun isWritable() = true
    override fun isValid() = Files.exists(path)
    override fun toNioPath(): Path = path
    override fun getParent(): VirtualFile? = path.parent?.let(fs::file)
    override fun getChildren(): Array<VirtualFile> =
        if (isDirectory) Files.list(path).use { s -> s.sorted().map { fs.file(it) as VirtualFile }.toList().toTypedArray() } else emptyArray()
    /** Changes with every write, even within the file system's clock tick, so that no cache takes old content for new. */
    private var written = 0L
    /**
     * newModificationStamp and newTimeStamp are ignored, where IntelliJ sets the file's stamps
     * from them unless they are -1.
     */
    override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
        written = maxOf(System.currentTimeMillis(), written + 1)
        return Files.newOutputStream(path)
    }
    override fun contentsToByteArray(): ByteArray = Files.readAllBytes(path)
    override fun getLength() = Files.size(path)
    override fun getTimeStamp() = maxOf(Files.getLastModifiedTime(path).toMillis(), written)
    /**
     * The time stamp serves as the modification stamp, where IntelliJ's virtual files keep a
     * separate change counter.
     */
    override fun getModificationStamp() = getTimeStamp()

    /** Drops what the core keeps on the file (its document, its PSI), so that it is read anew from disk. */
    fun forget() = clearUserData()
}

/** The text of a file open in an editor. */
class DocumentStandIn(private var text: CharSequence) : UserDataHolderBase(), Document {
    private var stamp = 0L
    private val lineStarts get() = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }
    override fun getImmutableCharSequence() = text
    override fun getLineCount() = lineStarts.size
    override fun getLineNumber(offset: Int) = lineStarts.indexOfLast { it <= offset }
    override fun getLineStartOffset(line: Int) = lineStarts[line]
    override fun getLineEndOffset(line: Int) = lineStarts.getOrNull(line + 1)?.minus(1) ?: text.length
    override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
        check(!PsiDocumentManager.getInstance(Host.project).isDocumentBlockedByPsi(this)) { "Document is locked by write PSI operations" }
        setText(StringBuilder(text).replace(startOffset, endOffset, s.toString()))
    }
    override fun isWritable() = true
    override fun getModificationStamp() = stamp
    /**
     * Fires no document events and checks no write access, unlike IntelliJ's documents.
     */
    override fun setText(text: CharSequence) { this.text = text.toString(); stamp++ }
}

/** The file type the IDE gives `.xml` and `.xsd` files. */
object XmlFileTypeStandIn : FileType {
    override fun getName() = "XML"
    override fun getDescription() = "XML"
    override fun getDefaultExtension() = "xml"
    /**
     * No icon, where IntelliJ's XML file type has one.
     */
    override fun getIcon() = null
    override fun isBinary() = false
}

/** Keeps a document that a PSI change brought in step locked until its postponed operations are done or the command ends, as the IDE does; the core's never locks. */
class PsiDocumentManagerStandIn(project: Project) : PsiDocumentManagerBase(project) {
    val locked = mutableSetOf<Document>()
    override fun isDocumentBlockedByPsi(doc: Document) = doc in locked
    /**
     * Only unlocks the document; IntelliJ runs the postponed reformatting first.
     */
    override fun doPostponedOperationsAndUnblockDocument(doc: Document) { locked -= doc }
}

/** Runs commands as the core does, but lets an exception of the command reach its caller, as the IDE does. */
class CommandProcessorStandIn : CoreCommandProcessor() {
    override fun executeCommand(project: Project?, runnable: Runnable, name: String?, groupId: Any?) {
        var failure: Throwable? = null
        super.executeCommand(project, { try { runnable.run() } catch (t: Throwable) { failure = t } }, name, groupId)
        project?.let { (PsiDocumentManager.getInstance(it) as PsiDocumentManagerStandIn).locked.clear() }
        failure?.let { throw it }
    }
}

/** Runs PSI transactions as the IDE's model does, and brings the open document of the file in step; there is no formatter here. */
class PomModelStandIn(private val project: Project) : UserDataHolderBase(), PomModel {
    @Suppress("UNCHECKED_CAST")
    override fun <T : PomModelAspect> getModelAspect(aClass: Class<T>): T? = if (aClass == TreeAspect::class.java) TreeAspect() as T else null

    override fun runTransaction(transaction: PomTransaction) {
        val file = transaction.changeScope.containingFile
        val psiManager = PsiManager.getInstance(project) as PsiManagerImpl
        psiManager.beforeChange(true)
        // Only the PSI manager's change notifications and the modification counter surround the
        // transaction; no model event reaches listeners, unlike IntelliJ's model.
        DebugUtil.performPsiModification<RuntimeException>("transaction") { transaction.run() }
        (psiManager.modificationTracker as PsiModificationTrackerImpl).incCounter()
        psiManager.afterChange(true)
        val document = Host.documents[file] ?: return
        val text = file!!.node.text
        // The whole text is replaced in one change, where IntelliJ applies each PSI change to the
        // document as its own replacement.
        if (document.getText() != text) document.setText(text)
        (PsiDocumentManager.getInstance(project) as PsiDocumentManagerStandIn).locked += document
    }
}

/** The IDE's log: errors are shown and kept, the rest is left out. */
object IdeLog : Logger.Factory {
    val errors = mutableListOf<String>()

    fun error(message: String) {
        errors += message
        System.err.println("Error: $message")
    }

    override fun getLoggerInstance(category: String): Logger = object : Logger() {
        override fun isDebugEnabled() = false
        override fun debug(message: String?, t: Throwable?) {}
        override fun info(message: String?, t: Throwable?) {}
        override fun warn(message: String?, t: Throwable?) {}
        // Only one message is kept and shown; the details and the stack trace are dropped, unlike
        // IntelliJ's log, which records them.
        override fun error(message: String?, t: Throwable?, vararg details: String?) = error(t?.message ?: message ?: t.toString())
        override fun setLevel(level: Level) {}
    }
}

object Host {
    private val disposable: Disposable = Disposer.newDisposable()
    val appEnv: JavaCoreApplicationEnvironment by lazy { createApplication() }
    lateinit var project: Project
    lateinit var root: VirtualFile
    /** The JDK's java.base, so that the project's code resolves against it. */
    private val javaBase by lazy { CoreJrtFileSystem().findFileByPath(System.getProperty("java.home") + "!/modules/java.base")!! }
    private val xmlFiles = mutableMapOf<VirtualFile, XmlFile>()

    private fun createApplication() = Logger.setFactory(IdeLog).let { object : JavaCoreApplicationEnvironment(disposable) {
        override fun createLocalFileSystem() = WritableFileSystem()
    }.apply {
        val area = application.extensionArea
        CoreApplicationEnvironment.registerExtensionPoint(area, PsiAugmentProvider.EP_NAME, PsiAugmentProvider::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, JavaModuleSystem.EP_NAME, JavaModuleSystem::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, TreeCopyHandler.EP_NAME, TreeCopyHandler::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, "com.intellij.updateAddedFileProcessor", Any::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, DocumentWriteAccessGuard.EP_NAME, DocumentWriteAccessGuard::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, ClsCustomNavigationPolicy.EP_NAME, ClsCustomNavigationPolicy::class.java)
        registerApplicationService(InternalPersistentJavaLanguageLevelReaderService::class.java, InternalPersistentJavaLanguageLevelReaderService.DefaultImpl())
        registerApplicationService(TransactionGuard::class.java, TransactionGuardImpl())
        registerApplicationService(IndentHelper::class.java, object : IndentHelper() {
            // Every indent is 0, where IntelliJ's IndentHelper works it out from the code style
            // settings.
            override fun getIndent(file: PsiFile, element: ASTNode) = 0
            override fun getIndent(file: PsiFile, element: ASTNode, includeNonSpace: Boolean) = 0
        })
        registerApplicationService(VirtualFileSetFactory::class.java, Class.forName("com.intellij.openapi.vfs.CompactVirtualFileSetFactory")
            .getDeclaredConstructor().also { it.isAccessible = true }.newInstance() as VirtualFileSetFactory)
        (application.picoContainer as DefaultPicoContainer).unregisterComponent(CommandProcessor::class.java.name)
        application.registerService(CommandProcessor::class.java, CommandProcessorStandIn())
        registerApplicationService(JavaClassSupers::class.java, JavaClassSupersImpl())
        registerFileType(XmlFileTypeStandIn, "xml")
        registerFileType(XmlFileTypeStandIn, "xsd")
        PluginXml.registerApplicationServices(this)
    } }

    /** Opens the folder of sources as the project. */
    fun open(folder: Path): Project {
        val projectEnv = JavaCoreProjectEnvironment(Disposer.newDisposable().also { Disposer.register(disposable, it) }, appEnv)
        project = projectEnv.project
        val area = project.extensionArea
        CoreApplicationEnvironment.registerExtensionPoint(area, PsiElementFinder.EP.name, PsiElementFinder::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, JvmElementProvider.EP_NAME.name, JvmElementProvider::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, PsiTreeChangePreprocessor.EP.name, PsiTreeChangePreprocessor::class.java)
        CoreApplicationEnvironment.registerExtensionPoint(area, "com.intellij.psi.treeChangeListener", PsiTreeChangeListener::class.java)
        area.getExtensionPoint<PsiElementFinder>(PsiElementFinder.EP.name).registerExtension(PsiElementFinderImpl(project), projectEnv.parentDisposable)
        projectEnv.project.registerService(PomModel::class.java, PomModelStandIn(project))
        (projectEnv.project.picoContainer as DefaultPicoContainer).unregisterComponent(PsiDocumentManager::class.java.name)
        projectEnv.project.registerService(PsiDocumentManager::class.java, PsiDocumentManagerStandIn(project))
        projectEnv.project.registerService(PsiParserFacade::class.java, PsiParserFacadeImpl(project))
        projectEnv.project.registerService(CoreJavaFileManager::class.java, project.getService(JavaFileManager::class.java) as CoreJavaFileManager)
        root = appEnv.localFileSystem.findFileByNioFile(folder.toAbsolutePath().normalize())
            ?: throw IllegalArgumentException("no folder $folder")
        projectEnv.addSourcesToClasspath(root)
        // Only java.base is added, so classes of other JDK modules, such as java.sql, do not
        // resolve, unlike a project with a full JDK.
        projectEnv.addSourcesToClasspath(javaBase)
        xmlFiles.clear()
        documents.clear()
        return project
    }

    fun file(path: String): VirtualFile = root.findFileByRelativePath(path)
        ?: appEnv.localFileSystem.findFileByPath(path) ?: throw IllegalArgumentException("no file $path")

    /** The PSI of a file: IntelliJ's Java PSI, or the XML stand-in for XML files. */
    fun psiFile(file: VirtualFile): PsiFile? =
        if (file.fileType == XmlFileTypeStandIn) xmlFiles.getOrPut(file) { XmlFileImpl.parse(PsiManager.getInstance(project), file) }
        else PsiManager.getInstance(project).findFile(file)

    /** The documents of the Java files open in editors, which PSI edits keep in step; the XML stand-in edits its tree only. */
    val documents = mutableMapOf<PsiFile, Document>()

    /**
     * An XML file gets a new document on each call, kept nowhere and not brought in step with its
     * PSI, where IntelliJ gives a file one document.
     */
    fun document(file: PsiFile): Document = if (file is XmlFile) DocumentStandIn(file.text) else documents.getOrPut(file) { DocumentStandIn(file.text) }

    private fun files(dir: VirtualFile = root): List<VirtualFile> = dir.children.flatMap { if (it.isDirectory) files(it) else listOf(it) }

    /** The project's Java files in the scope, for the searches. */
    fun javaFiles(scope: GlobalSearchScope): List<PsiJavaFile> =
        files().filter { it.extension == "java" && scope.contains(it) }.mapNotNull { PsiManager.getInstance(project).findFile(it) as? PsiJavaFile }

    /** Writes every changed document and file back, as the IDE does when a command ends; a written Java file is read anew next time. */
    fun saveAll() {
        for (file in files()) {
            val psi = (if (file.fileType == XmlFileTypeStandIn) xmlFiles[file] else PsiManager.getInstance(project).findCachedViewProvider(file)?.allFiles?.firstOrNull()) ?: continue
            val text = documents[psi]?.getText() ?: if (psi is XmlFile) psi.text else psi.node.text
            if (text == String(file.contentsToByteArray(), file.charset)) continue
            file.setBinaryContent(text.toByteArray(file.charset))
            if (psi is XmlFile) continue
            documents.remove(psi)
            (file as WritableFile).forget()
            (PsiManager.getInstance(project) as PsiManagerEx).fileManager.setViewProvider(file, null)
        }
    }
}
