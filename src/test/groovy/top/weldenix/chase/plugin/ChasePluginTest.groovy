/*
 * Exercises the chase Gradle plugin end to end: each test generates a throwaway project, runs the
 * gradle command line on it, then runs the compiled demo.Main to see whether the aspect's advice
 * ran. gradle() builds a buildscript classpath from target/classes and aspectjtools, applies the
 * given plugin before chase, and adds a Main class plus a Trace aspect whose @Before pointcut
 * comes from the caller. woven() runs the chosen output folder with the aspectjrt jar taken from
 * the test's own classpath.
 */
package top.weldenix.chase.plugin

import org.junit.Test

import static org.junit.Assert.assertThrows

class ChasePluginTest {
    static final String ADVICE = 'execution(* demo.Main.main(..))'
    /**
     * The first test classpath entry whose path contains 'aspectjrt'; null if none matches.
     */
    static final String RT = System.getProperty('java.class.path').split(File.pathSeparator).find { it.contains('aspectjrt') }

    // Writes a project that applies the plugin after the given one, runs gradle on it, returns [dir, output].
    static List gradle(String plugin, String config, String pointcut, String... args) {
        def dir = File.createTempDir(), src = new File(dir, 'src/main/java/demo')
        src.mkdirs()
        new File(dir, 'build.gradle').text = """buildscript {
    repositories { mavenCentral() }
    dependencies { classpath files('${new File('target/classes').absolutePath}'), 'org.aspectj:aspectjtools:1.9.7' }
}
apply plugin: $plugin
apply plugin: 'top.weldenix.chase'
repositories { mavenCentral() }
$config"""
        new File(src, 'Main.java').text = 'package demo; public class Main { public static void main(String[] a) { System.out.println("main"); } }'
        new File(src, 'Trace.java').text = """package demo; @org.aspectj.lang.annotation.Aspect public class Trace {
    @org.aspectj.lang.annotation.Before("$pointcut") public void advice() { System.out.println("advice"); } }"""
        // Stderr is merged so ajc warnings and errors land in the same output string the tests
        // search.
        def p = new ProcessBuilder(['gradle', '--no-daemon', '-p', dir.path] + args.toList()).redirectErrorStream(true).start()
        String out = p.inputStream.text
        // A nonzero exit raises AssertionError carrying the whole build output, which the failure
        // test inspects.
        assert p.waitFor() == 0: out
        [dir, out]
    }

    static boolean woven(File dir, String classes) {
        // Main prints "main", so output starting with "advice" means the @Before advice ran first.
        ['java', '-cp', new File(dir, classes).path + File.pathSeparator + RT, 'demo.Main'].execute().text.startsWith('advice')
    }

    @Test
    void javaProjectIsWovenUnlessDisabled() {
        assert woven(gradle("'java'", '', ADVICE, 'classes')[0], 'build/classes/java/main')
        // '-i' turns on info logging, where the disabled message is printed.
        def (dir, out) = gradle("'java'", 'chase { enabled = false }', ADVICE, 'classes', '-i')
        assert !woven(dir, 'build/classes/java/main') && out.contains('Chase for java is disabled')
    }

    @Test
    void disabledAppWeavesOnlyDebuggableVariants() {
        // Even with chase disabled, the debug variant is expected woven and release not.
        def dir = gradle('com.android.build.gradle.AppPlugin', 'chase { enabled = false }', ADVICE, 'compileDebugJavaWithJavac', 'compileReleaseJavaWithJavac')[0]
        assert woven(dir, 'build/intermediates/classes/debug') && !woven(dir, 'build/intermediates/classes/release')
    }

    @Test
    void libraryWeavesReleaseByDefault() {
        def dir = gradle('com.android.build.gradle.LibraryPlugin', '', ADVICE, 'compileReleaseJavaWithJavac')[0]
        assert woven(dir, 'build/intermediates/classes/release')
    }

    @Test
    void ajcMessagesReachGradleLogAndErrorsFailTheBuild() {
        // A pointcut naming a missing type still builds, but the ajc warning must appear in the
        // output.
        assert gradle("'java'", '', 'execution(* demo.Missing.*(..))', 'classes')[1].contains('no match for this type name')
        // An unterminated pointcut makes ajc fail, so the build must exit nonzero with chase's
        // message.
        assert assertThrows(AssertionError) { gradle("'java'", '', 'execution(', 'classes') }.message.contains('Chase ajc failed')
    }
}
