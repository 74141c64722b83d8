package com.ralrilix.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView

/** Starts the app as the launcher does, from the manifest, and plays the network's and the site's part. */
object Site {
    const val BASE = "https://www.alumni-club.example"

    /** Online means the active network has INTERNET; Robolectric's default network lacks it. */
    fun online(on: Boolean = true) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun signIn() = CookieManager.getInstance().setCookie(BASE, "wordpress_logged_in_abc=member")

    fun start(url: String? = null): ActivityController<Activity> = launch(url).setup()

    /** Online and signed in, then started, with [url] as a deep link when given. */
    fun signedIn(url: String? = null): Activity {
        online()
        signIn()
        return start(url).get()
    }

    /** The manifest's launcher activity, not yet created, with [url] as a deep link when given. */
    fun launch(url: String? = null): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (url != null) launch.setAction(Intent.ACTION_VIEW).data = Uri.parse(url)
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(launch.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, launch)
    }

    fun Activity.webView(): WebView = findViewById(R.id.webView)

    fun Activity.web(): ShadowWebView = shadowOf(webView())

    fun Activity.card(i: Int): View = findViewById<RecyclerView>(R.id.dashboardGrid).getChildAt(i)

    fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
}
