// Runs in the `initialize` phase (gmavenplus-plugin:execute). Plain Maven cannot put an AAR on a class path,
// so this script:
//   0. jetifies (android.support.* -> androidx.*, with Google's Jetifier, as AGP's android.enableJetifier does)
//      every compile/runtime AAR or jar outside androidx whose classes still use the old support library;
//   1. unpacks every resolved AAR to target/aar/<groupId>-<artifactId>-<version>/ and turns the AAR artifact
//      into a jar artifact whose file is the AAR's classes.jar (plus one extra artifact per libs/*.jar), so every
//      later plugin (kotlin, javac, surefire, exec) sees the AAR classes on its compile/test/runtime class path;
//   2. publishes the aapt arguments as project properties: aapt.libRes (-S dir per AAR with resources, after two
//      AAPT2-to-aapt-v1 rewrites), aapt.extraPackages (--extra-packages p1:p2:...), aapt.assets (-A src/main/assets);
//   3. adds target/generated-sources/r (R.java files written by aapt) as a compile source root;
//   4. builds target/kae/kotlin-android-extensions-maven-<kotlin.version>.jar: the kotlin-android-extensions
//      compiler plugin made loadable by kotlin-maven-plugin (section 4 below), passed on as kae.pluginClasspath.
import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.ArtifactHandler
import org.apache.maven.artifact.resolver.filter.ArtifactFilter
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactRequest
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import org.objectweb.asm.tree.ClassNode
import org.objectweb.asm.tree.InsnNode
import org.objectweb.asm.tree.MethodInsnNode

import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

File target = new File(project.build.directory)
ArtifactHandler jarHandler = session.container.lookup(ArtifactHandler, 'jar')

// ---------------------------------------------------------------------------------------------- helpers
void unzipIfStale(File zip, File dest) {
    File stamp = new File(dest, '.unpacked-from')
    String id = "${zip.absolutePath}|${zip.length()}|${zip.lastModified()}"
    if (stamp.isFile() && stamp.text == id) return
    dest.deleteDir()
    dest.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name} in ${zip}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
        }
    }
    stamp.text = id
}

// AAR resources are written for AAPT2; Debian's aapt (v1, Android 10) needs two rewrites of values XML:
//  - <id name="x"/> (AAPT2 shorthand)  ->  <item type="id" name="x"/>   ("Found tag id where item is expected")
//  - <attr name="android:lStar"/> inside a <declare-styleable> (androidx.core >= 1.7): android:lStar is an API 31
//    framework attribute that aapt v10's framework-res.apk (API 29) lacks ("unable to find attribute android:lStar").
//    It becomes a library attribute named android_lStar, so the generated index field keeps its name
//    (ColorStateListItem_android_lStar, used by androidx.core's ColorStateListInflaterCompat on API >= 31);
//    no XML sets it, so that code falls back to app:lStar, the attribute the v1-compiled color lists carry.
int fixAapt1Resources(File resDir) {
    int changed = 0
    resDir.eachDirMatch(~/values.*/) { File dir ->
        dir.eachFileMatch(~/.*\.xml/) { File f ->
            String t = f.getText('UTF-8')
            String u = t.replaceAll(/<id(\s+name="[^"]+")\s*\/>/, '<item type="id"$1/>')
                        .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            if (u != t) { f.setText(u, 'UTF-8'); changed++ }
        }
    }
    return changed
}

// Does the jar (or the classes.jar inside an AAR) reference the pre-androidx support library?
boolean usesSupportLibrary(File file) {
    byte[] needle = 'android/support/'.getBytes('ISO-8859-1')
    def hasNeedle = { byte[] b ->
        outer:
        for (int i = 0; i <= b.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (b[i + j] != needle[j]) continue outer
            return true
        }
        return false
    }
    def scanJar = { InputStream ins ->
        def zis = new java.util.zip.ZipInputStream(ins)
        for (ZipEntry e = zis.nextEntry; e != null; e = zis.nextEntry) {
            if (e.name.endsWith('.class') && hasNeedle(zis.readAllBytes())) return true
        }
        return false
    }
    if (file.name.endsWith('.jar')) return file.withInputStream { scanJar(it) }
    return new ZipFile(file).withCloseable { zf ->
        ZipEntry cj = zf.getEntry('classes.jar')
        cj != null && zf.getInputStream(cj).withCloseable { scanJar(it) }
    }
}

String manifestPackage(File manifest) {
    if (!manifest.isFile()) return null
    def m = manifest.text =~ /(?s)<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"/
    return m.find() ? m.group(1) : null
}

// internal names X such that the jar's classes reference X/R$<type>
Set<String> referencedRPackages(File jar) {
    Set<String> found = new TreeSet<>()
    if (!jar.isFile()) return found
    def pattern = ~/([A-Za-z_][A-Za-z0-9_]*(?:\/[A-Za-z_][A-Za-z0-9_]*)*)\/R\$[a-z]+/
    new ZipFile(jar).withCloseable { zf ->
        zf.entries().findAll { !it.directory && it.name.endsWith('.class') }.each { ZipEntry e ->
            String s = new String(zf.getInputStream(e).bytes, 'ISO-8859-1')
            def m = pattern.matcher(s)
            while (m.find()) found << m.group(1).replace('/', '.')
        }
    }
    return found
}

// The current mojo's filter (gmavenplus: test scope) may hide artifacts; look at everything that was resolved.
project.setArtifactFilter({ Artifact a -> true } as ArtifactFilter)
Set<Artifact> all = new LinkedHashSet<>(project.artifacts)

// ---------------------------------------------------------------------------------------------- 0. Jetifier
File jetifiedRoot = new File(target, 'jetified')
def jetifyCandidates = all.findAll { Artifact a ->
    (a.scope == 'compile' || a.scope == 'runtime') && (a.type == 'aar' || a.type == 'jar') &&
            !a.groupId.startsWith('androidx.') && !a.groupId.startsWith('com.google.android.material') &&
            !a.groupId.startsWith('org.jetbrains.kotlin')
}
def jetifyProcessor = null
jetifyCandidates.each { Artifact a ->
    File out = new File(jetifiedRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}.${a.type}")
    File stamp = new File(out.path + '.from')
    String id = "${a.file.absolutePath}|${a.file.length()}|${a.file.lastModified()}"
    if (!(stamp.isFile() && stamp.text.startsWith(id))) {
        boolean needed = usesSupportLibrary(a.file)
        if (needed) {
            if (jetifyProcessor == null) {
                def config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig()
                // createProcessor3(config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
                //                  allowAmbiguousPackages, stripSignatures, dataBindingVersion)
                // (Groovy reads Processor.Companion as the nested class, so fetch the Kotlin companion object itself)
                def companion = com.android.tools.build.jetifier.processor.Processor.getField('Companion').get(null)
                jetifyProcessor = companion.createProcessor3(config, false, false, true, false, true, (String) null)
            }
            out.parentFile.mkdirs()
            out.delete()
            jetifyProcessor.transform2([new com.android.tools.build.jetifier.processor.FileMapping(a.file, out)] as Set, true, false)
            if (!out.isFile()) throw new IllegalStateException("Jetifier wrote no ${out}")
            log.info("Jetified ${a.groupId}:${a.artifactId}:${a.version} (it used android.support.*)")
        }
        out.parentFile.mkdirs()
        stamp.text = "${id}|${needed}"
    }
    if (stamp.text.endsWith('|true')) a.file = out
}

// ---------------------------------------------------------------------------------------------- 1. AARs
String appPackage = manifestPackage(new File(project.basedir, 'src/main/AndroidManifest.xml'))

File aarRoot = new File(target, 'aar')
List<File> libRes = []
Set<String> aarPackages = new LinkedHashSet<>()
Set<String> rRefs = new TreeSet<>()
List<Artifact> extras = []
all.findAll { it.type == 'aar' }.each { Artifact a ->
    File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    unzipIfStale(a.file, dir)
    File classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) {                       // an AAR without code: give the class path an empty jar
        new JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler                 // addedToClasspath=true from now on
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { File lib ->
        Artifact x = new DefaultArtifact(a.groupId, "${a.artifactId}__libs__${lib.name - '.jar'}", a.version,
                a.scope, 'jar', null, jarHandler)
        x.file = lib
        x.resolved = true
        extras << x
    }
    if (a.scope == 'test') return                  // test-only AARs (androidx.test:monitor, ...) add no resources
    File res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        int n = fixAapt1Resources(res)
        if (n) log.info("Rewrote ${n} AAPT2-only values file(s) for aapt v1 in ${res}")
        libRes << res
    }
    if (new File(dir, 'assets').isDirectory()) log.warn("${a.id} has assets/, which are not packaged (only src/main/assets is)")
    String pkg = manifestPackage(new File(dir, 'AndroidManifest.xml'))
    if (pkg) aarPackages << pkg
    File rCache = new File(dir, '.r-packages')     // scanning classes takes seconds: cache it per unpacked AAR
    if (!rCache.isFile() || rCache.lastModified() < new File(dir, '.unpacked-from').lastModified()) {
        rCache.text = referencedRPackages(classes).join('\n')
    }
    rRefs.addAll(rCache.text.readLines().findAll { it })
}
if (extras) {
    all.addAll(extras)
    project.setResolvedArtifacts(all)              // resets the artifact cache; artifacts are re-filtered per mojo
}
// ---------------------------------------------------------------------------------------------- 2./3. aapt, R.java
// R classes are needed for every AAR package whose classes use <package>.R; aapt --extra-packages writes one
// R.java per package, each with the full (merged) resource table.
List<String> extraPackages = rRefs.findAll { aarPackages.contains(it) && it != appPackage }.toList()
def notAar = rRefs.findAll { !aarPackages.contains(it) && !it.startsWith('android.') && it != 'android' }
if (notAar) log.warn("AAR classes reference R classes of packages that are no AAR's: ${notAar}")
// (values must be java.lang.String: Properties.getProperty() returns null for a GString)
project.properties['aapt.libRes'] = libRes.collect { "-S \"${it.absolutePath}\"" }.join(' ')
File assets = new File(project.basedir, 'src/main/assets')
project.properties['aapt.assets'] = assets.isDirectory() ? "-A \"${assets.absolutePath}\"".toString() : ''
project.properties['aapt.extraPackages'] = extraPackages ? "--extra-packages ${extraPackages.join(':')}".toString() : ''
new File(target, 'generated-sources/r').mkdirs()
project.addCompileSourceRoot(new File(target, 'generated-sources/r').absolutePath)
// library stand-ins compile with the main code, the backend stand-in with the tests
project.addCompileSourceRoot(new File(project.basedir, 'stubs/lib').absolutePath)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/server').absolutePath)
log.info("AARs on class path: ${all.count { it.file?.name == 'classes.jar' }}, with resources: ${libRes.size()}, R packages: ${extraPackages.size() + 1}")
log.debug("aapt.libRes=${project.properties['aapt.libRes']}")
log.debug("aapt.extraPackages=${project.properties['aapt.extraPackages']}")

// ---------------------------------------------------------------------------------------------- 4. KAE plugin
// org.jetbrains.kotlin:kotlin-android-extensions:1.9.22 cannot be used by kotlin-maven-plugin as published:
//  a) it is built against kotlin-compiler-embeddable (IntelliJ classes relocated to org.jetbrains.kotlin.com.intellij),
//     but kotlin-maven-plugin runs the non-relocated kotlin-compiler (com.intellij) -> remap the references back;
//  b) its AndroidComponentRegistrar.registerProjectComponents first calls Companion.reportRemovedError(configuration),
//     which reports "The Android extensions ('kotlin-android-extensions') compiler plugin is no longer supported" as a
//     compilation ERROR -> replace that one call by two POPs (its receiver and argument); everything else is unchanged.
String kotlinVersion = project.properties['kotlin.version']
RepositorySystem repoSystem = session.container.lookup(RepositorySystem)
File kaeIn = repoSystem.resolveArtifact(session.repositorySession, new ArtifactRequest(
        new org.eclipse.aether.artifact.DefaultArtifact("org.jetbrains.kotlin:kotlin-android-extensions:${kotlinVersion}"),
        project.remoteProjectRepositories, null)).artifact.file
File kaeOut = new File(target, "kae/kotlin-android-extensions-maven-${kotlinVersion}.jar")
if (!kaeOut.isFile() || kaeOut.lastModified() < kaeIn.lastModified()) {
    kaeOut.parentFile.mkdirs()
    Remapper unshade = new Remapper() {
        @Override String map(String internalName) {
            internalName.startsWith('org/jetbrains/kotlin/com/intellij/') ? internalName.substring('org/jetbrains/kotlin/'.length()) : internalName
        }
    }
    int removedCalls = 0
    new ZipFile(kaeIn).withCloseable { zf ->
        new JarOutputStream(new FileOutputStream(kaeOut)).withCloseable { jos ->
            zf.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] bytes = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    ClassNode node = new ClassNode()
                    new ClassReader(bytes).accept(new ClassRemapper(node, unshade), 0)
                    if (node.name == 'org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar') {
                        node.methods.find { it.name == 'registerProjectComponents' }.instructions.toArray().each { insn ->
                            if (insn instanceof MethodInsnNode && insn.name == 'reportRemovedError') {
                                def list = node.methods.find { it.name == 'registerProjectComponents' }.instructions
                                list.insertBefore(insn, new InsnNode(Opcodes.POP))   // the CompilerConfiguration argument
                                list.insertBefore(insn, new InsnNode(Opcodes.POP))   // the Companion receiver
                                list.remove(insn)
                                removedCalls++
                            }
                        }
                    }
                    ClassWriter cw = new ClassWriter(0)
                    node.accept(cw)
                    bytes = cw.toByteArray()
                }
                jos.putNextEntry(new JarEntry(e.name))
                jos.write(bytes)
                jos.closeEntry()
            }
        }
    }
    if (removedCalls != 1) { kaeOut.delete(); throw new IllegalStateException("expected one reportRemovedError call in ${kaeIn}, found ${removedCalls}") }
    log.info("Wrote ${kaeOut}")
}
// (kotlinx.android.extensions.CacheImplementation, which the plugin needs, is inside this jar too; the
// kotlin-android-extensions-runtime artifact is only needed by app code that uses @Parcelize or LayoutContainer)
project.properties['kae.pluginClasspath'] = kaeOut.absolutePath
