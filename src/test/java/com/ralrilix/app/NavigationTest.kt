/*
 * Drives the activity's installed WebView clients by hand to check sign-in, the dashboard, logout,
 * tab and link handling. Each test gets an activity from Site, either signed in (cookie set and
 * online) or started signed out. It then fires onPageFinished, shouldOverrideUrlLoading,
 * onReceivedError and similar callbacks directly, as if the site had answered. Results are read
 * back through view visibility and the last URL the ShadowWebView recorded. Cookie and network
 * state are set before the activity starts, because the tests expect the start screen to depend on
 * them.
 */
package com.ralrilix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralrilix.app.Site.BASE
import com.ralrilix.app.Site.card
import com.ralrilix.app.Site.shows
import com.ralrilix.app.Site.signedIn
import com.ralrilix.app.Site.web
import com.ralrilix.app.Site.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Sign-in, dashboard, logout, bottom navigation, links, errors and styles. The site's part is
 * played by calling the clients that MainActivity installed.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * The client is read through the shadow, so it is whichever WebViewClient the activity set
     * during setup, and calling its callbacks stands in for real page loads.
     */
    private fun Activity.client() = web().webViewClient
    private fun Activity.nav() = findViewById<BottomNavigationView>(R.id.bottomNav)
    /**
     * Reports a page as finished without loading it, so the activity is expected to react to the
     * url alone; tests below pass urls that were never loaded.
     */
    private fun Activity.finish(url: String) = client().onPageFinished(webView(), url)

    /**
     * A minimal request for the routing and error callbacks. Its method and mainFrame arguments
     * let a test tell a POST or a subresource apart from a plain main-frame navigation, e.g.
     * request(url, "POST") or mainFrame = false for an image.
     */
    private fun request(url: String, method: String = "GET", mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun gateSwitchesToTheDashboardOnceSignedIn() {
        Site.online()
        val app = Site.start().get()
        // A finished login page alone keeps the gate. Once the cookie is set, the same finish must
        // switch to the dashboard and show the tabs, so the switch depends on the cookie at finish
        // time, not only at start.
        app.finish("$BASE/members-login/")
        assertFalse(app.shows(R.id.dashboardScroll))
        Site.signIn()
        app.finish("$BASE/members-login/")
        assertTrue(app.shows(R.id.dashboardScroll))
        assertTrue(app.shows(R.id.bottomNav))
    }

    @Test
    fun dashboardCardsOpenTheirSections() {
        val app = signedIn()
        // Cards are read as RecyclerView children by position, so all twelve must be laid out at
        // once. The expected order fixes the indices used elsewhere: 0 is About, 3 Events, 7 Blog
        // and 11 Logout.
        val titles = (0 until 12).map { app.card(it).findViewById<TextView>(R.id.cardTitle).text.toString() }
        assertEquals(listOf("About", "Members", "Committee", "Events", "Gallery", "Messages",
            "Board", "Blog", "Contact", "Fund", "Profile", "Logout"), titles)
        app.card(3).performClick()
        assertEquals("$BASE/news-events/", app.web().lastLoadedUrl)
        assertTrue(app.shows(R.id.swipeRefresh))
        // Offline, a card tap is expected to show the error view and leave the WebView on the
        // previous url instead of loading /about/.
        Site.online(false)
        app.card(0).performClick()
        assertTrue(app.shows(R.id.errorView))
        assertEquals("$BASE/news-events/", app.web().lastLoadedUrl)
    }

    @Test
    fun logoutRemovesTheCookieAndShowsTheGate() {
        val app = signedIn()
        app.card(11).performClick()
        // Logout must drop the site cookie, so getCookie returns null. It must also clear history
        // and cache, hide the tabs and load the login page.
        assertNull(CookieManager.getInstance().getCookie(BASE))
        assertTrue(app.web().wasClearHistoryCalled() && app.web().wasClearCacheCalled())
        assertFalse(app.shows(R.id.bottomNav))
        assertEquals("$BASE/members-login/", app.web().lastLoadedUrl)
    }

    @Test
    fun bottomNavigationOpensSectionsAndFollowsFinishedPages() {
        val app = signedIn()
        val nav = app.nav()
        // Each tab must load its section under BASE, e.g. nav_events gives BASE + /news-events/.
        for ((tab, path) in listOf(R.id.nav_members to "/members/", R.id.nav_events to "/news-events/",
                R.id.nav_gallery to "/gallery/", R.id.nav_message to "/messages/")) {
            nav.selectedItemId = tab
            assertEquals(BASE + path, app.web().lastLoadedUrl)
        }
        // A finished page under /gallery/ checks the gallery tab, so the tab follows the url
        // prefix and not only exact section urls.
        app.finish("$BASE/gallery/photo-1/")
        assertTrue(nav.menu.findItem(R.id.nav_gallery).isChecked)
        // The login page matches no tab, so the members tab that was checked earlier must be
        // unchecked.
        app.finish("$BASE/members-login/")
        assertFalse(nav.menu.findItem(R.id.nav_members).isChecked)
        // Home shows the native dashboard rather than loading a page. A later finish of /members/
        // leaves home checked, so a page finishing behind the dashboard does not move the tab.
        nav.selectedItemId = R.id.nav_home
        assertTrue(app.shows(R.id.dashboardScroll))
        app.finish("$BASE/members/")
        assertTrue(nav.menu.findItem(R.id.nav_home).isChecked)
    }

    @Test
    fun linkRoutingRules() {
        val app = signedIn()
        val client = app.client()
        val view = app.webView()
        // Mail links and other hosts are handed to the system as ACTION_VIEW with the exact url.
        // Returning true keeps the WebView from loading them.
        for (url in listOf("mailto:board@alumni-club.example", "https://elsewhere.example/page")) {
            assertTrue(client.shouldOverrideUrlLoading(view, request(url)))
            val sent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(url, sent.dataString)
        }
        // The stock login and admin paths are sent to the app's own login page. Loading /blog/
        // first makes the asserted url change visible.
        for (path in listOf("/wp-login.php", "/wp-admin/")) {
            view.loadUrl("$BASE/blog/")
            assertTrue(client.shouldOverrideUrlLoading(view, request(BASE + path)))
            assertEquals("$BASE/members-login/", app.web().lastLoadedUrl)
        }
        // These cases stay in the WebView (false): the lost-password query, a POST to the login
        // form, and another subdomain of the site, which is not treated as external.
        assertFalse(client.shouldOverrideUrlLoading(view, request("$BASE/wp-login.php?action=lostpassword")))
        assertFalse(client.shouldOverrideUrlLoading(view, request("$BASE/wp-login.php", "POST")))
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://members.alumni-club.example/events/")))

        // The site root maps to the dashboard while signed in. Once cookies are removed, the bare
        // BASE without a slash goes to the login gate instead and hides the tabs.
        app.nav().selectedItemId = R.id.nav_members
        assertTrue(client.shouldOverrideUrlLoading(view, request("$BASE/")))
        assertTrue(app.shows(R.id.dashboardScroll))
        CookieManager.getInstance().removeAllCookies(null)
        assertTrue(client.shouldOverrideUrlLoading(view, request(BASE)))
        assertFalse(app.shows(R.id.bottomNav))
        assertEquals("$BASE/members-login/", app.web().lastLoadedUrl)
    }

    @Test
    fun loadingOverlayErrorsRetryRefreshAndSsl() {
        val app = signedIn()
        val client = app.client()
        val view = app.webView()
        app.card(0).performClick()
        // onPageStarted shows the overlay and the matching finish hides it.
        client.onPageStarted(view, "$BASE/about/", null)
        assertTrue(app.shows(R.id.loadingOverlay))
        app.finish("$BASE/about/")
        assertFalse(app.shows(R.id.loadingOverlay))

        // A failed subresource such as an image is ignored, and only a main-frame error shows the
        // error view. The error argument is null in both calls.
        client.onReceivedError(view, request("$BASE/logo.png", mainFrame = false), null)
        assertFalse(app.shows(R.id.errorView))
        client.onReceivedError(view, request("$BASE/about/"), null)
        assertTrue(app.shows(R.id.errorView))

        // Retry reloads only when online. Online it gives one reload and hides the error view;
        // offline it leaves the count at 1 and keeps the error view.
        app.findViewById<View>(R.id.retryButton).performClick()
        assertEquals(1, app.web().reloadInvocations)
        assertFalse(app.shows(R.id.errorView))
        Site.online(false)
        app.findViewById<View>(R.id.retryButton).performClick()
        assertEquals(1, app.web().reloadInvocations)
        assertTrue(app.shows(R.id.errorView))

        val swipe = app.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The swipe listener is private to SwipeRefreshLayout, so it is read by reflection from
        // mListener and called as a pull would call it. The refresh reloads even while offline,
        // which raises the count to 2.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        assertEquals(2, app.web().reloadInvocations)

        // With a null SslError, the test expects the handler to be cancelled rather than allowed
        // to proceed.
        var cancelled = false
        client.onReceivedSslError(view, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
            override fun proceed() {}
        }, null)
        assertTrue(cancelled)
    }

    @Test
    fun appStylesAreInjectedOutsideWpAdminOnly() {
        val app = signedIn()
        app.webView().loadUrl("$BASE/wp-admin/")
        app.finish("$BASE/wp-admin/")
        app.web().webChromeClient.onProgressChanged(app.webView(), 80)
        assertNull(app.web().lastEvaluatedJavascript)
        app.webView().loadUrl("$BASE/blog/")
        app.finish("$BASE/blog/")
        assertTrue(app.web().lastEvaluatedJavascript.contains("wpadminbar"))
    }
}
