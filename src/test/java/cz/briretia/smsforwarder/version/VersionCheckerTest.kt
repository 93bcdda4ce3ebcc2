/*
 * Tests VersionChecker against a local HTTP server that each test gets fresh, because JUnit builds
 * a new instance per test. Before each test, that server's address goes into VersionChecker's
 * shared serverAddress, and the server is stopped afterwards. One test checks a fetched version's
 * fields and that the same checker returns the identical object once the server is down. The other
 * test expects null for an unknown package and for an unreachable server.
 */
package cz.briretia.smsforwarder.version

import android.content.Context
import android.content.ContextWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import versionserver.VersionServer

@RunWith(RobolectricTestRunner::class)
class VersionCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, read back later through server.address.port.
     */
    private val server = VersionServer.start(0, VersionServer.DATA_FILE)

    @Before
    fun pointAtTheStandIn() {
        // serverAddress is set on VersionChecker itself, not on one checker, so this must run
        // before any fetch.
        VersionChecker.serverAddress = "http://127.0.0.1:" + server.address.port
    }

    @After
    fun stopTheStandIn() = server.stop(0)

    @Test
    fun fetchesThisAppsVersionAndServesItFromTheCache() {
        val checker = VersionChecker()

        val version = checker.fetchVersion(app)!!

        assertEquals(app.packageName, version.appPackage)
        assertEquals("1.1", version.version)
        assertEquals(listOf("en", "cs"), version.versionDescriptions.map { it.twoCharLanguageIsoCode })
        // With the server down, the next fetch cannot reach the network, so assertSame shows this
        // checker reuses its earlier result.
        server.stop(0)
        assertSame(version, checker.fetchVersion(app))
    }

    @Test
    fun unknownIdOrUnreachableServerGivesNull() {
        val otherApp = object : ContextWrapper(app) {
            // Returning this keeps the overridden package name visible to code that goes through
            // the application context.
            override fun getApplicationContext(): Context = this
            override fun getPackageName() = "com.example.unknown"
        }
        assertNull(VersionChecker().fetchVersion(otherApp))

        server.stop(0)
        // A new checker has nothing stored, so the failed connection alone decides the null.
        assertNull(VersionChecker().fetchVersion(app))
    }
}
