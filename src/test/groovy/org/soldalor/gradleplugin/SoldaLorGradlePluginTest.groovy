/*
 * Tests the plugin end to end by writing build scripts into a class-scoped temporary folder,
 * running a gradle process on each and checking the console text and files it leaves. The
 * @BeforeClass method fills the four static fields once, and each test only reads them, so every
 * test depends on that setup finishing first. The instance build prints plugin ids, repository
 * names and the dependency maps as prefixed lines, which the tests find by prefix.
 */
package org.soldalor.gradleplugin

import groovy.json.JsonSlurper
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Runs Debian's gradle on small builds that take this build's classes and apply the plugin by id,
 * as a consuming build does. Two runs serve all tests: one with soldaLorInstance set, one without.
 */
class SoldaLorGradlePluginTest {
    /**
     * As a class rule, the folder exists before runBuilds and is deleted after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder()

    static File withInstance, withoutInstance
    static String withOutput, withoutOutput

    /**
     * Puts target/classes, resolved against the working directory, and two published plugin
     * artifacts on the buildscript classpath, then appends the given script and runs copyPlugin.
     */
    static String runCopyPlugin(File dir, String script) {
        dir.mkdirs()
        new File(dir, "build.gradle").text = """
buildscript {
    repositories { mavenCentral() }
    dependencies {
        classpath files("${new File("target/classes").absolutePath}")
        classpath "org.dm.gradle:gradle-bundle-plugin:0.9.0"
        classpath "org.jetbrains.kotlin:kotlin-gradle-plugin:1.0.5"
    }
}
""" + script
        // Plain console keeps task lines such as ":jar" readable in the captured text, and merging
        // stderr puts any failure message into the assertion below.
        def process = new ProcessBuilder("gradle", "--no-daemon", "--console=plain", "-p", dir.path, "copyPlugin")
                .redirectErrorStream(true).start()
        // Reading to the end before waitFor keeps the child from blocking on a full pipe.
        String output = process.inputStream.text
        assert process.waitFor() == 0: output
        output
    }

    @BeforeClass
    static void runBuilds() {
        withInstance = new File(tmp.root, "with")
        withOutput = runCopyPlugin(withInstance, '''
ext.soldaLorInstance = "instances/dev"
apply plugin: "org.soldalor.gradleplugin"
println "plugins=" + ["org.dm.bundle", "maven", "kotlin", "groovy"].findAll { pluginManager.hasPlugin(it) }
println "repositories=" + repositories*.name
println "maps=" + groovy.json.JsonOutput.toJson(
        [coreDeps: coreDeps, coreDevDeps: coreDevDeps, pluginDeps: pluginDeps,
         devPluginDeps: devPluginDeps, testingDeps: testingDeps])
''')
        withoutInstance = new File(tmp.root, "without")
        withoutOutput = runCopyPlugin(withoutInstance, 'apply plugin: "org.soldalor.gradleplugin"\n')
    }

    @Test
    void appliesThePluginsAndRepositoriesInOrder() {
        assert withOutput.contains("plugins=[org.dm.bundle, maven, kotlin, groovy]")
        assert withOutput.contains("repositories=[MavenLocal, BintrayJCenter]")
    }

    @Test
    void copyPluginRunsJarAndCopiesTheJarIntoTheInstance() {
        // If ":jar" is missing, indexOf gives -1, which falls outside a range starting at 0.
        assert withOutput.indexOf(":jar") in 0..<withOutput.indexOf(":copyPlugin")
        assert new File(withInstance, "instances/dev/plugin").list() as List == ["with.jar"]
    }

    @Test
    void copyPluginCopiesNothingWithoutAnInstance() {
        assert withoutOutput.contains(":copyPlugin NO-SOURCE")
        assert !withoutInstance.listFiles().any { it.name == "instances" }
        assert new File(withoutInstance, "build/libs/without.jar").isFile()
    }

    @Test
    void publishesTheDependencyMapsWithTheirShapes() {
        def coordinate = ~/[\w.-]+:[\w.-]+:[\w.-]+/
        // Subtracting the string removes its first occurrence, leaving only the JSON.
        def maps = new JsonSlurper().parseText(withOutput.readLines().find { it.startsWith("maps=") } - "maps=")
        assert maps.coreDeps.soldaLorCoreDep == "org.soldalor:library-weasel-core:0.1.0"
        ["coreDeps", "coreDevDeps", "testingDeps"].each { name ->
            assert maps[name] && maps[name].values().every { it ==~ coordinate }
        }
        ["pluginDeps", "devPluginDeps"].each { name ->
            maps[name].each { key, dep ->
                assert dep.keySet() == ["id", "transitive"] as Set && dep.id ==~ coordinate
                // Entries in devPluginDeps, and ids in the two listed groups, must have transitive
                // false; for example "org.soldalor:x:1" in pluginDeps must not be transitive.
                boolean ownOrBundled = name == "devPluginDeps" || dep.id.startsWith("org.soldalor:") ||
                        dep.id.startsWith("org.apache.servicemix.bundles:")
                assert dep.transitive == !ownOrBundled: key
            }
        }
    }
}
