package com.ralrilix.app

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralrilix.app.Site.shows
import com.ralrilix.app.Site.web
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start, not a test: Robolectric stands in for the device and launches the manifest's
 * launcher activity, then this prints what the screen shows. Its WebView records what it is asked
 * to load instead of fetching the site. Run it as the README says:
 * mvn -q test -Dtest=StartApp [-Durl=LINK] [-DsignedIn] [-Doffline]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Site.online(System.getProperty("offline") == null)
        if (System.getProperty("signedIn") != null) Site.signIn()
        val app = Site.start(System.getProperty("url")?.ifEmpty { null }).get()
        val grid = app.findViewById<RecyclerView>(R.id.dashboardGrid)
        val nav = app.findViewById<BottomNavigationView>(R.id.bottomNav)
        val screen = when {
            app.shows(R.id.errorView) -> "error view"
            app.shows(R.id.dashboardScroll) -> "dashboard"
            !app.shows(R.id.bottomNav) -> "login gate"
            else -> "site page"
        }
        println("Screen: $screen")
        println("WebView asked to load: ${app.web().lastLoadedUrl ?: "nothing"}")
        if (screen == "dashboard") {
            val titles = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.cardTitle).text }
            println("Dashboard cards: ${titles.joinToString()}")
        }
        if (nav.isShown) {
            val checked = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.firstOrNull { it.isChecked }
            println("Bottom tab checked: ${checked?.title ?: "none"}")
        }
    }
}
