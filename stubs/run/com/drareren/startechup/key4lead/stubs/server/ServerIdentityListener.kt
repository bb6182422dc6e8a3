// Stand-in for the REST server's TLS identity, made when the test run starts (Surefire listener, pom.xml), and
// the device's VM name.
package com.drareren.startechup.key4lead.stubs.server

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Makes the certificate and writes the trust store before any test, so the app's HTTP client, made
 * once when the first application starts, trusts the server stand-in whichever test starts it.
 */
class ServerIdentityListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        ServerIdentity.serverCertificates(ApiServer.HOST).sslSocketFactory().createSocket().close()
        // As on a device, before any application starts: Retrofit then hands its callbacks to the
        // main looper. -Djava.vm.name can't set it.
        System.setProperty("java.vm.name", "Dalvik")
    }
}
