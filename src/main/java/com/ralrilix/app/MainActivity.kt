/*
 * Runs the app as one activity around a single WebView that switches between three screens: a
 * full-screen login page, a native grid of section cards, and a web section shown with bottom
 * navigation. The show methods set the flags loginGate and clearHistoryOnLoad and toggle view
 * visibility, and the WebViewClient callbacks and the back handler read those flags to decide what
 * happens next. For example, onPageFinished moves from the login screen to the grid once the
 * logged-in cookie appears. Every link the page follows passes through shouldOverrideUrlLoading,
 * which sends other hosts and schemes to outside apps, reroutes admin and login GETs to the login
 * page, and turns the home route into a native screen. onCreate installs all clients and listeners
 * before the first routing decision, so the first load is already handled by them.
 */
package com.ralrilix.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.http.SslError
import android.app.DownloadManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrilix.app.databinding.ActivityMainBinding

/**
 * Single-Activity WebView shell for a WordPress site.
 *
 * Behaviour:
 *  - The app opens on an in-app "login gate". If the user is already signed in to
 *    the site, it jumps straight to the dashboard.
 *  - GET requests to wp-login.php / wp-admin (other than auth actions) are
 *    redirected to the frontend Members Login page.
 *  - After login, a native dashboard grid of the site's sections is shown instead
 *    of the web header/menu. Tapping a card loads that section in the WebView.
 *  - A native bottom navigation mirrors the key sections, like a mobile app.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Set in onCreate before anything else runs; every view access goes through it.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * The one WebView that serves the login screen and every section; it is never recreated, only
     * destroyed in onDestroy.
     */
    private lateinit var webView: WebView

    /** True while showing the full-screen login WebView (gate state). */
    private var loginGate = false

    /** Set at logout, so the next finished page (the login page) drops the signed-in history. */
    private var clearHistoryOnLoad = false

    /**
     * Pending callback from a page file input, held from onShowFileChooser until the chooser
     * result arrives; the launcher answers it and clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    // ---- URLs ----------------------------------------------------------------
    private val base = "https://www.alumni-club.example"
    /**
     * Compared against lowercased hosts in isAppUri, which also accepts any subdomain of it.
     */
    private val allowedHost = "alumni-club.example"

    /**
     * The section URLs all end in a slash; syncSelectedTab matches them only by path prefix.
     */
    private val urlMembers    = "$base/members/"
    private val urlEvents     = "$base/news-events/"
    private val urlGallery    = "$base/gallery/"
    private val urlMessages   = "$base/messages/"
    private val urlBoard      = "$base/board/"
    private val urlAbout      = "$base/about/"
    private val urlCommittee  = "$base/committee/"
    private val urlBlog       = "$base/blog/"
    private val urlContact    = "$base/contact/"
    private val urlFund       = "$base/fund/"
    private val urlProfile    = "$base/profile/"
    private val urlLogin      = "$base/members-login/"
    /**
     * A marker value that is never loaded; the grid click handler compares against it to run
     * performLogout instead of openSection.
     */
    private val LOGOUT        = "app://logout"

    /**
     * One dashboard card: its label, its drawable, and the URL or LOGOUT marker it opens.
     */
    private data class Section(val title: String, val iconRes: Int, val url: String)

    /**
     * Lazy because getString needs the activity's resources, which are not ready when fields are
     * initialised; the first read is in setupDashboard during onCreate. The list order is the grid
     * order, so the 12 entries fill six rows of two.
     */
    private val dashboardSections: List<Section> by lazy {
        listOf(
            Section(getString(R.string.sec_about),     R.drawable.ic_about,     urlAbout),
            Section(getString(R.string.tab_members),   R.drawable.ic_tab_members, urlMembers),
            Section(getString(R.string.sec_committee), R.drawable.ic_committee, urlCommittee),
            Section(getString(R.string.sec_events),    R.drawable.ic_tab_events, urlEvents),
            Section(getString(R.string.tab_gallery),   R.drawable.ic_tab_gallery, urlGallery),
            Section(getString(R.string.sec_messages),  R.drawable.ic_tab_message, urlMessages),
            Section(getString(R.string.sec_board),     R.drawable.ic_board,     urlBoard),
            Section(getString(R.string.sec_blog),      R.drawable.ic_blog,      urlBlog),
            Section(getString(R.string.sec_contact),   R.drawable.ic_contact,   urlContact),
            Section(getString(R.string.sec_fund),      R.drawable.ic_fund,      urlFund),
            Section(getString(R.string.sec_profile),   R.drawable.ic_profile,   urlProfile),
            Section(getString(R.string.sec_logout),    R.drawable.ic_logout,    LOGOUT)
        )
    }

    // ---- Activity result launchers -------------------------------------------
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val cb = filePathCallback ?: return@registerForActivityResult
        // Only RESULT_OK is parsed; a cancelled chooser gives null here.
        val uris = if (result.resultCode == Activity.RESULT_OK) {
            WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        } else null
        // The page's callback is always answered, with an empty array on cancel or when
        // parseResult finds nothing, and then cleared so the next chooser starts fresh.
        cb.onReceiveValue(uris ?: arrayOf())
        filePathCallback = null
    }

    /**
     * The result is ignored; if the user refuses, the app just posts no notifications.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    // ---- Lifecycle -----------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library needs this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        webView = binding.webView

        // WebView settings and cookie policy are applied before any URL is loaded further down.
        configureWebView()
        setupDashboard()
        setupBottomNav()
        maybeAskNotificationPermission()

        // Pull-to-refresh reloads the current page; onPageFinished or showError stops the spinner.
        binding.swipeRefresh.setOnRefreshListener { webView.reload() }
        binding.retryButton.setOnClickListener {
            binding.errorView.isVisible = false
            // Connectivity is checked first, so an offline retry shows the error view again
            // instead of starting a load that would fail.
            if (isOnline()) webView.reload() else showError()
        }

        webView.webViewClient = object : WebViewClient() {

            // The overlay stays up until onPageFinished, onReceivedError or showError hides it.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.errorView.isVisible = false
                binding.loadingOverlay.isVisible = true
            }

            // Inject as early as possible (after DOM commit, before paint) for the
            // smoothest hide of the header/admin bar.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                // Styles are injected up to three times per page (here, above 40 percent progress,
                // and at finish); the script guards itself by element id and a window flag, so
                // repeats add no second style tag or observer.
                injectAppStyles()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.swipeRefresh.isRefreshing = false
                binding.loadingOverlay.isVisible = false
                injectAppStyles()
                // clearHistory keeps the current entry, so running it once the login page has
                // finished leaves that page as the only history entry.
                if (clearHistoryOnLoad) { clearHistoryOnLoad = false; webView.clearHistory() }
                // On the login screen, the cookie appearing after a sign-in moves the app to the
                // grid; returning here skips tab syncing, which matters only for sections.
                if (loginGate && isLoggedIn()) {
                    showDashboard()
                    return
                }
                syncSelectedTab(url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val uri = request.url
                val scheme = uri.scheme ?: ""
                // Schemes other than http(s), such as tel: or mailto:, go to whatever app handles
                // them; if none does, the exception is swallowed. Returning true stops the WebView
                // from loading them either way.
                if (scheme !in listOf("http", "https")) {
                    try { startActivity(Intent(Intent.ACTION_VIEW, uri)) } catch (_: Exception) {}
                    return true
                }

                // Links to any other host open outside the app, so the WebView stays on the site.
                if (!isAppUri(uri)) {
                    try { startActivity(Intent(Intent.ACTION_VIEW, uri)) } catch (_: Exception) {}
                    return true
                }

                val path = uri.path ?: ""
                val method = request.method.uppercase()
                val action = uri.getQueryParameter("action") ?: ""
                // Login-page actions that must reach the real page: registration, password reset,
                // protected posts and logout.
                val safeActions = setOf("register", "lostpassword", "rp", "resetpass", "postpass", "logout")
                // Matches, for example, "/wp-admin/profile.php" or any path ending in
                // "/wp-login.php".
                val isWpLogin = path.endsWith("/wp-login.php") || path.startsWith("/wp-admin")

                // GET requests to wp-admin/wp-login (other than the auth actions above)
                // land on the frontend members-login page instead.
                if (isWpLogin && method == "GET" && action !in safeActions) {
                    webView.loadUrl(urlLogin)
                    return true
                }

                if ((path == "/" || path.isEmpty()) && method == "GET") {
                    // Home route -> native dashboard if logged in, else login gate.
                    if (isLoggedIn()) showDashboard() else showLoginGate()
                    return true
                }

                // False lets the WebView load the URL itself.
                return false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Failed images or scripts are ignored; only a failed main page replaces the
                // content with the error view.
                if (request?.isForMainFrame == true) {
                    binding.loadingOverlay.isVisible = false
                    showError()
                }
            }

            // SECURITY: never proceed past an SSL error.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Inject once the page is partly loaded so the web chrome vanishes early.
                if (newProgress > 40) injectAppStyles()
            }

            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?
            ): Boolean {
                // A chooser still waiting on an earlier callback is answered with null, meaning
                // cancel, before the new callback replaces it.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                return try {
                    // If params is null, the non-null assertion throws; the catch clears the
                    // stored callback and returns false, so the WebView treats the chooser as not
                    // shown.
                    fileChooserLauncher.launch(params?.createIntent()!!)
                    true
                } catch (e: Exception) {
                    filePathCallback = null
                    false
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null) return
                // Every requested resource, such as camera or microphone, is granted to pages on
                // the site's hosts; any other origin is denied.
                if (isAppUri(request.origin)) request.grant(request.resources) else request.deny()
            }
        }

        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ ->
            startDownload(url, userAgent, contentDisposition, mimeType)
        }

        // Registered before routing so Back works on whichever screen is shown first.
        handleBackNavigation()

        // Initial routing
        if (savedInstanceState == null) {
            val deepLink = intent?.data
            // Signing in comes first, so a deep link opened while signed out still lands on the
            // login screen. A deep link to another host falls through to the grid. When
            // savedInstanceState is not null, this block is skipped and nothing is loaded.
            when {
                !isLoggedIn() -> showLoginGate()
                deepLink != null && isAppUri(deepLink) -> openSection(deepLink.toString())
                else -> showDashboard()
            }
        }
    }

    // ---- Session / style helpers ---------------------------------------------

    /** True for http(s) URIs on the site's domain or one of its subdomains. */
    private fun isAppUri(uri: Uri): Boolean {
        // Lowercasing first means "HTTPS" links and mixed-case hosts compare correctly.
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "http" && scheme != "https") return false
        val host = uri.host?.lowercase() ?: return false
        // The leading dot in the suffix check means a host that only ends in the domain text,
        // without a dot before it, does not match.
        return host == allowedHost || host.endsWith(".$allowedHost")
    }

    /** True when the WordPress logged-in cookie exists for this domain. */
    private fun isLoggedIn(): Boolean {
        // getCookie returns null when no cookie is stored for the site, which counts as signed
        // out.
        val cookies = CookieManager.getInstance().getCookie(base) ?: return false
        // A substring test, so any cookie string containing this text, in a name or a value,
        // counts as signed in.
        return cookies.contains("wordpress_logged_in")
    }

    /** Admin and wp-login pages get no style injection. */
    private fun isAdminArea(url: String?): Boolean {
        // Substring match anywhere in the URL, query string included; a null URL counts as not
        // admin.
        return url != null && (url.contains("/wp-admin") || url.contains("wp-login.php"))
    }

    /**
     * Hide the site's web header, nav, footer and app section inside the WebView (the
     * native dashboard and bottom nav replace them), and remove the WordPress admin bar
     * together with the top margin it adds to the page. Never runs inside wp-admin.
     */
    private fun injectAppStyles() {
        // The URL can be null before the first load; isAdminArea then returns false and the script
        // still runs.
        val url = webView.url
        if (isAdminArea(url)) return

        // The script adds its style tag once per document, then calls clean to strip the admin bar
        // and its top margin. A MutationObserver on direct children of the body calls clean again,
        // and a 300 ms interval repeats it until n passes 10, which is 11 ticks or about 3.3
        // seconds, before stopping both. The window flag resets with each new document, so every
        // page gets its own watcher.
        val js = """(function(){
  var id='duaab-app-shell';
  if(!document.getElementById(id)){
    var css='header.duaab-universal-header,.duaab-universal-header{display:none!important;}'
          +'nav.duaab-main-nav,.duaab-main-nav{display:none!important;}'
          +'footer.duaab-universal-footer,.duaab-universal-footer{display:none!important;}'
          +'.duaab-app-section{display:none!important;}'
          +'.duaab-header-ticker-bar{display:none!important;}'
          +'#wpadminbar{display:none!important;}'
          +'html{margin-top:0!important;padding-top:0!important;}'
          +'html.admin-bar,body.admin-bar{margin-top:0!important;padding-top:0!important;}'
          +'body{padding-top:0!important;margin-top:0!important;}'
          +'html,body{max-width:100%!important;overflow-x:hidden!important;}'
          +'.duaab-auth-wrapper{max-width:100%!important;}'
          +'img,video,iframe{max-width:100%!important;height:auto;}'
          +'a,button,input,label,[role=tab],[onclick],.duaab-auth-tabs *{touch-action:manipulation!important;}'
          +'a:active,button:active,[role=tab]:active,.duaab-auth-tabs *:active{opacity:.6!important;}';
    var s=document.createElement('style');
    s.id=id; s.type='text/css';
    s.appendChild(document.createTextNode(css));
    (document.head||document.documentElement).appendChild(s);
  }
  var clean=function(){
    try{
      var bar=document.getElementById('wpadminbar');
      if(bar&&bar.parentNode) bar.parentNode.removeChild(bar);
      var de=document.documentElement, bd=document.body;
      if(de){de.classList.remove('admin-bar'); de.style.setProperty('margin-top','0','important');}
      if(bd){bd.classList.remove('admin-bar'); bd.style.setProperty('margin-top','0','important');}
    }catch(e){}
  };
  clean();
  if(!window.__duaabClean){
    window.__duaabClean=true;
    var mo=null;
    try{ mo=new MutationObserver(clean); mo.observe(document.body||document.documentElement,{childList:true}); }catch(e){}
    // Stop watching shortly after load so it never interferes with taps.
    var n=0, iv=setInterval(function(){ clean(); if(++n>10){ clearInterval(iv); if(mo) mo.disconnect(); } },300);
  }
})();"""
        // The result is not needed, so no callback is passed.
        webView.evaluateJavascript(js, null)
    }

    // ---- Setup ---------------------------------------------------------------
    private fun configureWebView() {
        val s: WebSettings = webView.settings
        // JavaScript must be on for the style injection and the site's own scripts.
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.databaseEnabled = true
        s.javaScriptCanOpenWindowsAutomatically = true
        // With multiple windows off, links that ask for a new window load in this same WebView.
        s.setSupportMultipleWindows(false)
        s.loadWithOverviewMode = true
        s.useWideViewPort = true
        s.builtInZoomControls = false
        s.displayZoomControls = false
        s.mediaPlaybackRequiresUserGesture = false
        s.cacheMode = WebSettings.LOAD_DEFAULT
        // An https page never loads http subresources.
        s.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // The suffix lets the site tell app traffic from browser traffic.
        s.userAgentString = s.userAgentString + " Duaab89App/1.0"

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are accepted too, for embedded content that sets its own.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.setBackgroundColor(android.graphics.Color.WHITE)
    }

    private fun setupDashboard() {
        // Two columns; fixed size because the item count never changes.
        binding.dashboardGrid.layoutManager = GridLayoutManager(this, 2)
        binding.dashboardGrid.setHasFixedSize(true)
        // The logout card carries the LOGOUT marker instead of a page URL, so it is routed here
        // rather than loaded.
        binding.dashboardGrid.adapter = DashboardAdapter(dashboardSections) { section ->
            if (section.url == LOGOUT) performLogout() else openSection(section.url)
        }
    }

    private fun setupBottomNav() {
        // Returning true marks the tapped item as selected; false for unknown ids leaves the
        // selection as it was.
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> { showDashboard(); true }
                R.id.nav_members -> { openSection(urlMembers); true }
                R.id.nav_events -> { openSection(urlEvents); true }
                R.id.nav_gallery -> { openSection(urlGallery); true }
                R.id.nav_message -> { openSection(urlMessages); true }
                else -> false
            }
        }
    }

    // ---- Navigation states ---------------------------------------------------

    /** Full-screen WebView showing the members login gate. */
    private fun showLoginGate() {
        // This flag changes how onPageFinished, the back handler and onNewIntent behave.
        loginGate = true
        binding.bottomNav.isVisible = false
        binding.dashboardScroll.isVisible = false
        binding.swipeRefresh.isVisible = true
        binding.errorView.isVisible = false
        // When offline, the error view is shown and nothing is loaded; the retry button's reload
        // checks again.
        if (!isOnline()) { showError(); return }
        webView.loadUrl(urlLogin)
    }

    /** Native dashboard shown after login. */
    private fun showDashboard() {
        // The WebView keeps its current page underneath; it is only hidden, so its history
        // survives for the next section.
        loginGate = false
        binding.bottomNav.isVisible = true
        binding.dashboardScroll.isVisible = true
        binding.swipeRefresh.isVisible = false
        binding.errorView.isVisible = false
        binding.loadingOverlay.isVisible = false
        // Marks Home as selected, since the grid can also be reached through Back or the home
        // route.
        binding.bottomNav.menu.findItem(R.id.nav_home)?.isChecked = true
    }

    /** Load an in-app section (keeps bottom nav). */
    private fun openSection(url: String) {
        // Bottom navigation visibility and loginGate are left unchanged, so a section opened from
        // the grid keeps the nav.
        binding.dashboardScroll.isVisible = false
        binding.swipeRefresh.isVisible = true
        if (!isOnline()) { showError(); return }
        binding.errorView.isVisible = false
        webView.loadUrl(url)
    }

    /**
     * Only the dashboard's logout card triggers this.
     */
    private fun performLogout() {
        val cm = CookieManager.getInstance()
        // Cookie removal is asynchronous, so everything else waits for the callback. History is
        // cleared so Back cannot return to signed-in pages, and again once the login page has
        // loaded, as clearHistory keeps the current entry. The gate is shown last so the login
        // page loads without the old cookie.
        cm.removeAllCookies {
            // flush writes the removal to storage so it outlasts a process kill.
            cm.flush()
            webView.clearHistory()
            clearHistoryOnLoad = true
            // true also deletes disk cache files, not only memory.
            webView.clearCache(true)
            showLoginGate()
        }
    }

    private fun syncSelectedTab(url: String?) {
        // While the grid is visible, Home stays selected and page loads do not change the tab.
        if (binding.dashboardScroll.isVisible) return
        // Example: "/members-login/" has to be checked before "/members", because the members
        // prefix would match it too and select the Members tab.
        val path = try { Uri.parse(url ?: "").path ?: "/" } catch (_: Exception) { "/" }
        val id = when {
            path.startsWith("/members-login") -> null
            path.startsWith("/members") -> R.id.nav_members
            path.startsWith("/news-events") -> R.id.nav_events
            path.startsWith("/gallery") -> R.id.nav_gallery
            path.startsWith("/messages") -> R.id.nav_message
            else -> null
        }
        // Paths with no tab leave whichever tab was selected before.
        if (id != null) binding.bottomNav.menu.findItem(id)?.isChecked = true
    }

    // ---- Downloads -----------------------------------------------------------
    private fun startDownload(url: String, userAgent: String, contentDisposition: String, mimeType: String) {
        try {
            // The name comes from the URL, the Content-Disposition header and the MIME type.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url))
            request.setMimeType(mimeType)
            // The WebView's cookies for that URL are sent along, so the download runs in the
            // signed-in session.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            request.addRequestHeader("User-Agent", userAgent)
            request.setTitle(fileName)
            request.setDescription(getString(R.string.downloading))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Saved under the public Downloads folder using the guessed file name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            Toast.makeText(this, getString(R.string.download_started), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any failure while building or queuing the request ends up here with a short toast.
            Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show()
        }
    }

    // ---- Push permission -----------------------------------------------------
    private fun maybeAskNotificationPermission() {
        // The notification permission is a runtime permission only from API 33, so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // ---- Back navigation -----------------------------------------------------
    private fun handleBackNavigation() {
        // Back handling order: on the gate, go back in web history, then exit. On the dashboard,
        // exit. In a section, go back in history, and when none is left return to the dashboard.
        // Exiting disables this callback and re-dispatches so the default handling runs, then
        // enables it again, because from Android 12 the root activity only moves to the back.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    loginGate -> {
                        if (webView.canGoBack()) webView.goBack()
                        else { isEnabled = false; onBackPressedDispatcher.onBackPressed(); isEnabled = true }
                    }
                    binding.dashboardScroll.isVisible -> {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                    webView.canGoBack() -> webView.goBack()
                    else -> showDashboard()
                }
            }
        })
    }

    private fun showError() {
        // Clears both loading indicators so the error view is not covered by a spinner.
        binding.swipeRefresh.isRefreshing = false
        binding.loadingOverlay.isVisible = false
        binding.errorView.isVisible = true
    }

    private fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23, a network counts when it has the INTERNET capability; that says nothing
        // about whether the site is reachable.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected == true
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = intent?.data
        // Deep links are ignored on the login screen, so the user has to sign in first.
        if (uri != null && isAppUri(uri) && !loginGate) {
            openSection(uri.toString())
        }
    }

    /**
     * pauseTimers stops JavaScript timers for every WebView in the process; onResume undoes the
     * two calls in reverse order.
     */
    override fun onPause() { super.onPause(); webView.onPause(); webView.pauseTimers() }
    override fun onResume() { super.onResume(); webView.resumeTimers(); webView.onResume() }

    /**
     * The WebView is destroyed before the activity finishes tearing down.
     */
    override fun onDestroy() { webView.destroy(); super.onDestroy() }

    // ---- Dashboard grid adapter ----------------------------------------------
    private class DashboardAdapter(
        private val items: List<Section>,
        private val onClick: (Section) -> Unit
    ) : RecyclerView.Adapter<DashboardAdapter.VH>() {

        /**
         * Looks up the card's icon and title once per holder so binding does not search the view
         * tree again.
         */
        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.cardIcon)
            val title: TextView = view.findViewById(R.id.cardTitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // attachToRoot is false because RecyclerView attaches the card itself.
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard_card, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.icon.setImageResource(item.iconRes)
            holder.title.setText(item.title)
            // The listener is set on every bind so a recycled card opens the section it now shows.
            holder.itemView.setOnClickListener { onClick(item) }
        }

        /**
         * The list never changes after construction, so the count is fixed.
         */
        override fun getItemCount(): Int = items.size
    }
}
