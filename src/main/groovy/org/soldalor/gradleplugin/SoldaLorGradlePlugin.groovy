/*
 * Prepares a Library Weasel bundle project in a single apply call. It applies the bundle, maven,
 * kotlin and groovy plugins, sets the repositories, adds a copyPlugin task and publishes
 * dependency coordinate maps on project.ext. The plugin declares no dependencies itself. The maps
 * are usable by the applying build script only after apply has run, and copyPlugin gets a source
 * and target only when the instance location is already known at that moment.
 */
package org.soldalor.gradleplugin

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.Copy

/**
 * Holds no fields; every effect of the plugin comes from apply writing into the project it is
 * given.
 */
class SoldaLorGradlePlugin implements Plugin<Project> {
    /**
     * Steps run in order: plugins, repositories, the task, then the ext maps. The jar task that
     * copyPlugin names comes from the Java support the groovy plugin applies, and a build script
     * can read coreDeps and the other maps only once this returns.
     */
    @Override
    void apply(Project project) {
        // Plugins are applied by id, so each must be resolvable on the consuming build's
        // classpath; an id that cannot be found makes the whole apply call fail.
        project.apply plugin: "org.dm.bundle"
        project.apply plugin: "maven"
        project.apply plugin: "kotlin"
        project.apply plugin: "groovy"

        // Gradle searches repositories in declaration order, so an artifact present in the local
        // Maven repository, such as library-weasel-core 0.1.0, is taken before the jcenter copy.
        project.repositories {
            mavenLocal()
            jcenter()
        }

        // The configuration closure runs at once during apply, not when the task executes.
        // ext.soldaLorInstance must therefore be set before this plugin is applied, or the
        // task is created with no from or into.
        project.task("copyPlugin", type: Copy, dependsOn: "jar") {
            // With soldaLorInstance set to instances/dev, the task copies the contents of
            // build/libs, resolved against the project directory, into instances/dev/plugin.
            if(project.ext.has("soldaLorInstance")) {
                from "build/libs"
                into "${project.ext.soldaLorInstance}/plugin"
            }
        }

        // Core coordinates are plain group:name:version strings with no transitive flag, unlike
        // pluginDeps; a build reads them as coreDeps.key.
        project.ext.coreDeps = [
                soldaLorCoreDep: "org.soldalor:library-weasel-core:0.1.0",

                blueprintsCoreDep: "com.tinkerpop.blueprints:blueprints-core:2.6.0",
                felixFrameworkDep: "org.apache.felix:org.apache.felix.framework:4.4.0",
                felixMainDep: "org.apache.felix:org.apache.felix.main:4.4.0"
        ]

        // Kept in its own map, so using coreDeps never brings in the developer core.
        project.ext.coreDevDeps = [
                soldaLorDeveloperCoreDep: "org.soldalor:library-weasel-developer-core:0.1.0"
        ]

        // Each entry is a map holding the coordinate under id plus a transitive flag. Third-party
        // libraries are marked true, while the servicemix bundles and library-weasel artifacts are
        // marked false.
        project.ext.pluginDeps = [
                kotlinDep: [id: "org.jetbrains.kotlin:kotlin-osgi-bundle:1.0.5", transitive: true],

                orientdbGraphdbDep: [id: "com.orientechnologies:orientdb-graphdb:2.2.13", transitive: true],
                slf4jApiDep: [id: "org.slf4j:slf4j-api:1.7.21", transitive: true],
                logbackCoreDep: [id: "ch.qos.logback:logback-core:1.1.7", transitive: true],
                logbackClassicDep: [id: "ch.qos.logback:logback-classic:1.1.7", transitive: true],

                vertxCoreDep: [id: "io.vertx:vertx-core:3.3.3", transitive: true],
                vertxWebDep: [id: "io.vertx:vertx-web:3.3.3", transitive: true],
                vertxAuthDep: [id: "io.vertx:vertx-auth:3.3.3", transitive: true],
                vertxAuthCommonDep: [id: "io.vertx:vertx-auth-common:3.3.3", transitive: true],
                jacksonCoreDep: [id: "com.fasterxml.jackson.core:jackson-core:2.8.6", transitive: true],
                jacksonDatabindDep: [id: "com.fasterxml.jackson.core:jackson-databind:2.8.6", transitive: true],

                guavaDep: [id: "com.google.guava:guava:19.0", transitive: true],

                groovyDep: [id: "org.codehaus.groovy:groovy-all:2.4.7", transitive: true],

                gsonDep: [id: "com.google.code.gson:gson:2.7", transitive: true],

                felixDependencyManagerDep: [id: "org.apache.felix:org.apache.felix.dependencymanager:3.1.0", transitive: true],
                felixconfigadminDep: [id: "org.apache.felix:org.apache.felix.configadmin:1.8.12", transitive: true],

                apacheHttpClientDep: [id: "org.apache.httpcomponents:httpclient-osgi:4.5.2", transitive: true],
                apacheHttpCoreDep: [id: "org.apache.httpcomponents:httpcore-osgi:4.4.5", transitive: true],

                rxJavaDep: [id: "io.reactivex:rxjava:1.2.3", transitive: true],

                serviceMixCommonsDigesterDep: [id: "org.apache.servicemix.bundles:org.apache.servicemix.bundles.commons-digester:1.8_1", transitive: false],
                serviceMixJXPathDep: [id: "org.apache.servicemix.bundles:org.apache.servicemix.bundles.commons-jxpath:1.2_5", transitive: false],
                serviceMixBeanUtilsDep: [id: "org.apache.servicemix.bundles:org.apache.servicemix.bundles.commons-beanutils:1.7.0_6", transitive: false],
                serviceMixAntDep: [id: "org.apache.servicemix.bundles:org.apache.servicemix.bundles.ant:1.9.7_1", transitive: false],

                soldaLorVertxDep: [id: "org.soldalor:library-weasel-vertx:0.1.0", transitive: false],
                soldaLorVertxApiDep: [id: "org.soldalor:library-weasel-vertx-api:0.1.0", transitive: false],
                soldaLorOrientdbDep: [id: "org.soldalor:library-weasel-orientdb:0.1.0", transitive: false],
                soldaLorOrientdbInstanceDep: [id: "org.soldalor:library-weasel-orientdb-instance:0.1.0", transitive: false],

                soldaLorAuthDep: [id: "org.soldalor:library-weasel-auth:0.2.0", transitive: false],

                soldaLorBootstrapDep: [id: "org.soldalor:library-weasel-bootstrap:3.3.6", transitive: false],
                libraryWeaseljQueryDep: [id: "org.soldalor:library-weasel-jquery:3.1.1", transitive: false],
                soldaLorServoDep: [id: "org.soldalor:library-weasel-servo:0.1.0", transitive: false],
                soldaLorInstanceFilesDep: [id: "org.soldalor:library-weasel-instance-files:0.2.0", transitive: false],
                soldaLorVuejsDep: [id: "org.soldalor:library-weasel-vuejs:2.1.10", transitive: false],
                soldaLorVuexDep: [id: "org.soldalor:library-weasel-vuex:2.1.1", transitive: false],


                soldaLorPluginAutoloaderDep: [id: "org.soldalor:library-weasel-plugin-autoloader:0.1.0", transitive: false],
                soldaLorGhissueViewDep: [id: "org.soldalor:library-weasel-ghissue-view:0.1.0", transitive: false],
                soldaLorStartPageDep:  [id: "org.soldalor:library-weasel-start-page:0.1.0", transitive: false],

                soldaLorFontAwesomeDep:  [id: "org.soldalor:library-weasel-font-awesome:4.6.3", transitive: false],

                soldaLorCodeMirrorDep:  [id: "org.soldalor:library-weasel-code-mirror:5.23.0-1", transitive: false]

        ]

        // Same id/transitive layout as pluginDeps, with every entry non-transitive; the trailing
        // comma after the last entry is valid Groovy map syntax.
        project.ext.devPluginDeps = [
                codeEditorDep: [id: "org.almibe:codeeditor:0.1.0", transitive: false],
                multiPageDisplayDep: [id: "org.almibe:multi-page-display:0.3.0", transitive: false],

                soldaLorDeveloperConsoleDep: [id: "org.soldalor:library-weasel-developer-console:0.1.0", transitive: false],
                soldaLorDeveloperUtilDep: [id: "org.soldalor:library-weasel-developer-util:0.1.0", transitive: false],
                soldaLorDeveloperApiDep: [id: "org.soldalor:library-weasel-developer-api:0.1.0", transitive: false],
                soldaLorDeveloperIconsDep: [id: "org.soldalor:library-weasel-developer-icons:0.1.0", transitive: false],
                soldaLorDeveloperOrientdbDep: [id: "org.soldalor:library-weasel-developer-orientdb:0.1.0", transitive: false],
                soldaLorDeveloperOsgiDep: [id: "org.soldalor:library-weasel-developer-osgi:0.1.0", transitive: false],
                soldaLorDeveloperScriptDep: [id: "org.soldalor:library-weasel-developer-script:0.1.0", transitive: false],
                soldaLorDeveloperUserDep: [id: "org.soldalor:library-weasel-developer-user:0.2.0", transitive: false],
        ]

        // Plain coordinate strings like coreDeps; the spock version targets the Groovy 2.4 line,
        // matching groovyDep 2.4.7 in pluginDeps.
        project.ext.testingDeps = [
                testngDep: "org.testng:testng:6.9.13.6",
                spockDep: "org.spockframework:spock-core:1.0-groovy-2.4"
        ]
    }
}
