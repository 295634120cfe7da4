/*
 * Weaves AspectJ aspects into a project's compiled Java classes by running the ajc compiler right
 * after Java compilation. Applying the plugin adds the AspectJ runtime dependency and registers
 * the "chase" extension. Android projects hook each application or library variant's compile task,
 * and plain Java projects hook compileJava. Both routes call ajc, which rewrites the class output
 * directory in place and routes AspectJ's messages to the Gradle logger.
 */
package top.weldenix.chase.plugin

import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryPlugin
import org.aspectj.bridge.IMessage
import org.aspectj.bridge.MessageHandler
import org.aspectj.tools.ajc.Main
import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.logging.Logger
import org.gradle.api.tasks.compile.JavaCompile

class ChasePlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        // These are plugin collections, and Groovy treats an empty one as false, so the
        // application check holds only if the Android application plugin is already applied.
        def hasApp = project.plugins.withType(AppPlugin)
        def hasLib = project.plugins.withType(LibraryPlugin)
        def log = project.logger

        project.dependencies {
            implementation "org.aspectj:aspectjrt:1.9.7"
        }

        project.extensions.create("chase", ChaseExtension)

        // project is android project
        if (project.hasProperty("android")) {
            // android application or library
            def variants = hasApp ? project.android.applicationVariants : project.android.libraryVariants

            variants.all { variant ->
                JavaCompile javaCompile = variant.javaCompileProvider.get()
                // The flag is read here, as each variant is configured, so a disabled extension
                // skips only non-debuggable variants, and debuggable ones are always woven.
                if (!project.chase.enabled && !variant.buildType.isDebuggable()) {
                    log.info("Chase for android is disabled in non-debug build ${javaCompile.name}")
                    return
                }

                javaCompile.doLast {
                    log.info("Chase for android start ajc after ${javaCompile.name}")
                    // Android classes need the SDK boot classpath, joined with the platform path
                    // separator.
                    ajc(log, javaCompile, project.android.bootClasspath.join(File.pathSeparator))
                }
            }
        } else { // project is java project
            JavaCompile javaCompile = project.tasks.compileJava

            javaCompile.doLast {
                if (project.chase.enabled) {
                    log.info("Chase for java start ajc after ${javaCompile.name}")
                    // Unlike the Android branch, this branch reads the flag when the task runs.
                    ajc(log, javaCompile, null)
                } else {
                    log.info("Chase for java is disabled in build ${javaCompile.name}")
                }
            }
        }
    }

    private static void ajc(Logger log, JavaCompile javaCompile, String bootclasspath) {
        // Input and output are the same directory, so woven classes replace the compiled ones, and
        // the compile classpath doubles as the aspect path.
        String[] args = [
                '-showWeaveInfo', '-1.6', '-inpath', javaCompile.destinationDir.toString(),
                '-aspectpath', javaCompile.classpath.asPath, '-d', javaCompile.destinationDir.toString(),
                '-classpath', javaCompile.classpath.asPath, '-bootclasspath', bootclasspath
        ]

        // drop the trailing '-bootclasspath' option when there is no boot classpath
        if (bootclasspath == null) {
            // The array has 14 entries, and keeping indices 0..11 drops the last two, which are
            // the option and its null value.
            args = args[0..(args.length - 3)]
        }
        log.info("Chase ajc args: ${Arrays.toString(args)}")

        MessageHandler handler = new MessageHandler(true)
        new Main().run(args, handler)
        // Only the listed kinds are logged; others, such as weave info, match no case and are
        // dropped.
        for (IMessage message : handler.getMessages(null, true)) {
            switch (message.getKind()) {
                case IMessage.ABORT:
                case IMessage.ERROR:
                case IMessage.FAIL:
                    log.error(message.message, message.thrown)
                    break
                case IMessage.WARNING:
                    log.warn(message.message, message.thrown)
                    break
                case IMessage.INFO:
                    log.info(message.message, message.thrown)
                    break
                case IMessage.DEBUG:
                    log.debug(message.message, message.thrown)
                    break
            }
        }
        if (handler.hasAnyMessage(IMessage.ERROR, true)) {
            throw new GradleException("Chase ajc failed after ${javaCompile.name}")
        }
    }
}
