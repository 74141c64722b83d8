/*
 * Checks how the activity connects the page to the device: file chooser results, camera and
 * microphone grants, downloads, Back, deep-link intents, lifecycle forwarding and the generated
 * view bindings. Tests start from Site.signedIn or Site.start and call WebChromeClient,
 * DownloadListener and back-dispatcher entry points directly. The outcome is read from Robolectric
 * shadows such as the started-activity queue, DownloadManager requests and toasts. The file
 * chooser test installs a proxy WebView provider only while a result is delivered, then sets the
 * provider back to null.
 */
package com.ralrilix.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.android.material.card.MaterialCardView
import com.ralrilix.app.Site.BASE
import com.ralrilix.app.Site.card
import com.ralrilix.app.Site.shows
import com.ralrilix.app.Site.signedIn
import com.ralrilix.app.Site.web
import com.ralrilix.app.Site.webView
import com.ralrilix.app.databinding.ItemDashboardCardBinding
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/** Uploads, site permissions, downloads, back, deep links, lifecycle, view bindings. */
@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    /**
     * Back goes through the dispatcher, so registered callbacks run as they would for a real key
     * press.
     */
    private fun Activity.back() = (this as ComponentActivity).onBackPressedDispatcher.onBackPressed()

    /**
     * Records every value the page's callback receives, including null, so a test can assert it
     * was answered exactly once and with what.
     */
    private class Answers : ValueCallback<Array<Uri>> {
        val values = mutableListOf<Array<Uri>?>()
        override fun onReceiveValue(value: Array<Uri>?) { values += value }
    }

    /**
     * A single-image open request whose createIntent gives the GET_CONTENT intent that the chooser
     * test expects to be launched.
     */
    private val picker = object : FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    /**
     * FileChooserParams.parseResult asks the device's WebView provider, which Robolectric lacks;
     * this stands in for the provider's parse of a picked file.
     */
    private fun devicePicks(on: Boolean) {
        val loader = WebViewFactoryProvider::class.java.classLoader
        val statics = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, _, args ->
            (args[1] as Intent?)?.data?.let { arrayOf(it) }.takeIf { args[0] == Activity.RESULT_OK }
        }
        // The provider proxy answers every method with the statics proxy, which is enough for a
        // getStatics call. When off, the static field is set to null.
        val provider = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider::class.java)) { _, _, _ -> statics }
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", provider.takeIf { on })
    }

    @Test
    fun fileChooserAnswersThePage() {
        val app = signedIn()
        val chrome = app.web().webChromeClient
        val first = Answers()
        // Returning true claims the request, and the activity must launch the picker for a result,
        // which is checked through the shadow's started-for-result queue.
        assertTrue(chrome.onShowFileChooser(app.webView(), first, picker))
        val chooser = shadowOf(app).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        val photo = Uri.parse("content://media/photo/1")
        devicePicks(true)
        // The provider is in place only while the result is delivered, so a parse of the result
        // during delivery finds it.
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(photo))
        devicePicks(false)
        assertArrayEquals(arrayOf(photo), first.values.single())

        // A cancelled pick must still answer the page, with an empty array rather than null.
        val cancelled = Answers()
        chrome.onShowFileChooser(app.webView(), cancelled, picker)
        shadowOf(app).receiveResult(shadowOf(app).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, cancelled.values.single()!!.size)

        // While one request is pending, a second call with null params returns false, and the
        // pending callback gets null exactly once.
        val pending = Answers()
        chrome.onShowFileChooser(app.webView(), pending, picker)
        assertFalse(chrome.onShowFileChooser(app.webView(), Answers(), null))
        assertNull(pending.values.single())
    }

    @Test
    fun onlyTheSiteIsGrantedCameraAndMicrophone() {
        val app = signedIn()
        // The same request comes from the site origin and from a lookalike host. Only the exact
        // origin gets grant with all asked resources; the other gets deny, recorded as false.
        val asked = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        for ((origin, granted) in listOf("https://www.alumni-club.example" to true, "https://fake-alumni-club.example" to false)) {
            var answer: Any? = null
            app.web().webChromeClient.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = asked
                override fun grant(resources: Array<String>) { answer = resources }
                override fun deny() { answer = false }
            })
            if (granted) assertArrayEquals(asked, answer as Array<*>) else assertEquals(false, answer)
        }
    }

    @Test
    fun downloadsAreEnqueuedWithTheSessionCookie() {
        val app = signedIn()
        val listener = app.web().downloadListener
        // The Content-Disposition names the file. The request must carry that title, a Downloads
        // destination, the session cookie and the caller's user agent.
        listener.onDownloadStart("$BASE/files/minutes.pdf", "TestAgent", "attachment; filename=\"minutes.pdf\"", "application/pdf", 10)
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        val request = shadowOf(manager.getRequest(manager.requestCount - 1L))
        assertEquals("minutes.pdf", request.title)
        assertTrue(request.destination.path!!.endsWith("${Environment.DIRECTORY_DOWNLOADS}/minutes.pdf"))
        // Keys are compared exactly, so the test pins a lower-case cookie key and a mixed-case
        // User-Agent key.
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertTrue(headers["cookie"]!!.contains("wordpress_logged_in_abc=member"))
        assertEquals("TestAgent", headers["User-Agent"])

        // An ftp url is expected to show the failure toast instead of being enqueued.
        listener.onDownloadStart("ftp://elsewhere.example/file.zip", "TestAgent", "", "application/zip", 10)
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backButtonFollowsTheScreen() {
        Site.online()
        val gate = Site.start().get()
        // On the gate, Back walks WebView history while it can and finishes the activity when it
        // cannot. After finishing, Back still calls goBack once history exists again, which brings
        // the count to 2.
        gate.web().setCanGoBack(true)
        gate.back()
        assertEquals(1, gate.web().goBackInvocations)
        assertFalse(gate.isFinishing)
        gate.web().setCanGoBack(false)
        gate.back()
        assertTrue(gate.isFinishing)
        gate.web().setCanGoBack(true)
        gate.back()
        assertEquals(2, gate.web().goBackInvocations)

        val app = signedIn()
        // From a section (card 7, Blog), Back returns to the dashboard, and Back on the dashboard
        // finishes the activity.
        app.card(7).performClick()
        app.back()
        assertTrue(app.shows(R.id.dashboardScroll))
        app.back()
        assertTrue(app.isFinishing)

        // From Android 12 Back at the root only moves the app behind; back in it, a section's Back still works.
        app.card(7).performClick()
        app.back()
        assertTrue(app.shows(R.id.dashboardScroll))
    }

    @Test
    fun deepLinksOpenOnSitePagesPastTheGate() {
        // A deep link on the site opens that page directly, past the dashboard, and the start also
        // asks for the notification permission.
        val app = signedIn("$BASE/blog/reunion/")
        assertEquals("$BASE/blog/reunion/", app.web().lastLoadedUrl)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app).lastRequestedPermission.requestedPermissions.single())

        // newIntent ignores a link to another host; the following site link does load, so
        // lastLoadedUrl shows /fund/ after both.
        val controller = Site.start()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$BASE/fund/")))
        assertEquals("$BASE/fund/", controller.get().web().lastLoadedUrl)

        // Without the cookie, a site deep link lands on the login page instead.
        android.webkit.CookieManager.getInstance().removeAllCookies(null)
        val gate = Site.start()
        gate.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$BASE/fund/")))
        assertEquals("$BASE/members-login/", gate.get().web().lastLoadedUrl)
    }

    @Test
    fun lifecyclePausesResumesAndDestroysTheWebView() {
        Site.online()
        // The WebView must not be resumed before the activity is. Each later step is forwarded:
        // resume, pause, then destroy when the activity is destroyed.
        val controller = Site.launch().create().start()
        val web = controller.get().web()
        assertFalse(web.wasOnResumeCalled())
        controller.resume()
        assertTrue(web.wasOnResumeCalled())
        controller.pause()
        assertTrue(web.wasOnPauseCalled())
        controller.stop().destroy()
        assertTrue(web.wasDestroyCalled())
    }

    @Test
    fun viewBindingsNameAMissingView() {
        val app = signedIn()
        // The generated binding inflates a card whose icon sits two levels under the root.
        val card = ItemDashboardCardBinding.inflate(LayoutInflater.from(app))
        assertTrue(card.root is MaterialCardView)
        assertTrue(card.cardIcon.parent.parent === card.root && card.cardTitle is TextView)
        // A layout with the icon but no title must make bind throw a NullPointerException that
        // names the missing id by its resource name.
        val lacking = LinearLayout(app).apply { addView(ImageView(app).apply { id = R.id.cardIcon }) }
        try {
            ItemDashboardCardBinding.bind(lacking)
            fail()
        } catch (e: NullPointerException) {
            assertEquals("Missing required view with ID: com.ralrilix.app:id/cardTitle", e.message)
        }
    }
}
