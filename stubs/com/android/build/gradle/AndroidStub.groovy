// Stand-in for the Android Gradle plugin (not served here): only what chase reads.
package com.android.build.gradle

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.compile.JavaCompile

class AndroidStub implements Plugin<Project> {
    private final String variantsName

    AndroidStub(String variantsName) { this.variantsName = variantsName }

    @Override
    void apply(Project project) {
        project.configurations.create('implementation')
        def variants = project.container(Map)
        // The JDK's jrt-fs.jar stands in for the SDK's android.jar.
        project.extensions.add('android', [(variantsName): variants,
                bootClasspath: [new File(System.getProperty('java.home'), 'lib/jrt-fs.jar')]])
        project.afterEvaluate {
            ['debug', 'release'].each { v ->
                def t = project.tasks.create("compile${v.capitalize()}JavaWithJavac", JavaCompile) {
                    source = project.file('src/main/java')
                    classpath = project.configurations.implementation
                    destinationDir = project.file("build/intermediates/classes/$v")
                    sourceCompatibility = targetCompatibility = '1.8'
                }
                // Each variant is a plain map holding only name, a debuggable check and the
                // compile task, not the plugin's variant object.
                variants.add([name: v, buildType: [isDebuggable: { -> v == 'debug' }], javaCompileProvider: project.provider { t }])
            }
        }
    }
}
