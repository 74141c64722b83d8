/*
 * Checks the first screen chosen at start from network and cookie state. Signed out and online
 * shows the login gate in the WebView, signed in shows the native dashboard with twelve cards, and
 * offline shows the error view. The gate test also pins the theme's primary colour to the brand
 * colour and checks the WebView and cookie settings the activity applies.
 */
package com.ralrilix.app

import android.util.TypedValue
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.recyclerview.widget.RecyclerView
import com.ralrilix.app.Site.shows
import com.ralrilix.app.Site.web
import com.ralrilix.app.Site.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun signedOutStartShowsTheGate() {
        Site.online()
        val app = Site.start().get()
        assertTrue(app.shows(R.id.swipeRefresh))
        assertFalse(app.shows(R.id.bottomNav))
        assertEquals("${Site.BASE}/members-login/", app.web().lastLoadedUrl)
        val colorPrimary = TypedValue()
        app.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, colorPrimary, true)
        assertEquals(app.getColor(R.color.brand), colorPrimary.data)
        val settings = app.webView().settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled)
        // Only the suffix is checked, so the rest of the user agent may vary.
        assertTrue(settings.userAgentString.endsWith(" Duaab89App/1.0"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.mixedContentMode)
        assertTrue(CookieManager.getInstance().acceptCookie())
    }

    @Test
    fun signedInStartShowsTheDashboard() {
        val app = Site.signedIn()
        assertTrue(app.shows(R.id.dashboardScroll))
        assertEquals(12, app.findViewById<RecyclerView>(R.id.dashboardGrid).adapter!!.itemCount)
    }

    @Test
    fun offlineStartShowsTheErrorView() {
        // Site.online() is not called here, and Robolectric's default network lacks internet, so
        // the start sees the device as offline.
        val app = Site.start().get()
        assertTrue(app.shows(R.id.errorView))
    }
}
