/*
 * Gives typed access to the main screen's views. inflate builds the activity_main layout and hands
 * the tree to bind. bind looks up each required child by id and then either wraps all of them,
 * with the root, in a new instance or throws. The constructor is private, so every instance comes
 * from a bind call in which all nine lookups succeeded, and every public field is non-null.
 */
package com.ralrilix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrilix.app.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot. bind casts the view it is passed to this type, so a
     * layout whose root is another type fails there with ClassCastException.
     */
    private final LinearLayout rootView;

    public final BottomNavigationView bottomNav;
    public final RecyclerView dashboardGrid;
    public final NestedScrollView dashboardScroll;
    public final LinearLayout errorView;
    public final FrameLayout loadingOverlay;
    public final Button retryButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final MaterialToolbar toolbar;
    public final WebView webView;

    private ActivityMainBinding(
            LinearLayout rootView,
            BottomNavigationView bottomNav,
            RecyclerView dashboardGrid,
            NestedScrollView dashboardScroll,
            LinearLayout errorView,
            FrameLayout loadingOverlay,
            Button retryButton,
            SwipeRefreshLayout swipeRefresh,
            MaterialToolbar toolbar,
            WebView webView
    ) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.dashboardGrid = dashboardGrid;
        this.dashboardScroll = dashboardScroll;
        this.errorView = errorView;
        this.loadingOverlay = loadingOverlay;
        this.retryButton = retryButton;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent with attachToParent false, so the parent is never touched. The root's
     * layout attributes get no parent to build layout params from.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so a non-null parent still
        // supplies the root's layout params while addView below does the attaching. If
        // attachToParent is true, parent must be non-null or addView throws NullPointerException.
        View view = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Checks the ids in a fixed order, from bottomNav to webView, and stops at the first miss. For
     * example, if errorView and webView are both absent, id is R.id.errorView after the nesting
     * unwinds, and only errorView is named in the message.
     */
    public static ActivityMainBinding bind(View view) {
        // id always holds the first view that could not be found
        int id = R.id.bottomNav;
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(view, id);
        if (bottomNav != null) {
            id = R.id.dashboardGrid;
            RecyclerView dashboardGrid = ViewBindings.findChildViewById(view, id);
            if (dashboardGrid != null) {
                id = R.id.dashboardScroll;
                NestedScrollView dashboardScroll = ViewBindings.findChildViewById(view, id);
                if (dashboardScroll != null) {
                    id = R.id.errorView;
                    LinearLayout errorView = ViewBindings.findChildViewById(view, id);
                    if (errorView != null) {
                        id = R.id.loadingOverlay;
                        FrameLayout loadingOverlay = ViewBindings.findChildViewById(view, id);
                        if (loadingOverlay != null) {
                            id = R.id.retryButton;
                            Button retryButton = ViewBindings.findChildViewById(view, id);
                            if (retryButton != null) {
                                id = R.id.swipeRefresh;
                                SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(view, id);
                                if (swipeRefresh != null) {
                                    id = R.id.toolbar;
                                    MaterialToolbar toolbar = ViewBindings.findChildViewById(view, id);
                                    if (toolbar != null) {
                                        id = R.id.webView;
                                        WebView webView = ViewBindings.findChildViewById(view, id);
                                        if (webView != null) {
                                            // Reached only when all nine lookups returned non-null
                                            // views.
                                            return new ActivityMainBinding((LinearLayout) view, bottomNav,
                                                    dashboardGrid, dashboardScroll, errorView, loadingOverlay,
                                                    retryButton, swipeRefresh, toolbar, webView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric id into its full resource name so the message is readable.
        String missingId = view.getResources().getResourceName(id);
        // Throws instead of returning null, so callers never get a partly bound instance.
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
