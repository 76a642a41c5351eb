/*
 * Gives typed access to the main screen's views: the app bar, the delete button, the list, the
 * status bar with its Bluetooth-state icon and battery text, and the toolbar with its title.
 * Callers use inflate or bind. Both inflate overloads build the activity_main layout unattached
 * and then call bind. bind fetches all eight children in a fixed order and throws on the first one
 * missing, so a finished instance has no null fields. The root must be a CoordinatorLayout,
 * because bind casts it to that type.
 */
package com.zalroria.magnet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalroria.magnet.R;

public final class ActivityMainBinding implements ViewBinding {
    public final AppBarLayout appBar;
    public final FloatingActionButton fabDelete;
    public final RecyclerView recyclerView;
    /**
     * Private; reached only through getRoot, which returns it typed as CoordinatorLayout.
     */
    private final CoordinatorLayout rootView;
    public final LinearLayout statusBar;
    public final ImageView statusBarBTState;
    public final TextView statusBarBat;
    public final MaterialToolbar toolbar;
    public final TextView toolbarTitle;

    /**
     * Private so that every argument has passed the null checks in bind first. The two TextView
     * parameters differ only by position: textView becomes statusBarBat and textView2 becomes
     * toolbarTitle, so swapping them would still compile but would show the wrong text in each.
     */
    private ActivityMainBinding(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, FloatingActionButton floatingActionButton, RecyclerView recyclerView2, LinearLayout linearLayout, ImageView imageView, TextView textView, MaterialToolbar materialToolbar, TextView textView2) {
        this.rootView = coordinatorLayout;
        this.appBar = appBarLayout;
        this.fabDelete = floatingActionButton;
        this.recyclerView = recyclerView2;
        this.statusBar = linearLayout;
        this.statusBarBTState = imageView;
        this.statusBarBat = textView;
        this.toolbar = materialToolbar;
        this.toolbarTitle = textView2;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    /**
     * No parent is given, so the returned root is not attached anywhere until the caller adds it.
     */
    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is always false, so inflate returns the layout root itself. Attaching
        // happens only through the addView call below, and that call needs a non-null viewGroup
        // whenever z is true.
        View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivityMainBinding bind(View view) {
        // Holds the ID of the first lookup that failed, so the error message names that one view
        // only.
        int id;
        // findChildViewById searches below view and not at view itself, so none of these IDs can
        // belong to the root.
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, R.id.app_bar);
        if (appBarLayout != null) {
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fab_delete);
            if (floatingActionButton != null) {
                RecyclerView recyclerView2 = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recyclerView);
                if (recyclerView2 != null) {
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.statusBar);
                    if (linearLayout != null) {
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.statusBarBTState);
                        if (imageView != null) {
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.statusBarBat);
                            if (textView != null) {
                                MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                if (materialToolbar != null) {
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.toolbar_title);
                                    if (textView2 != null) {
                                        // Throws ClassCastException if the view given to bind is
                                        // not a CoordinatorLayout.
                                        return new ActivityMainBinding((CoordinatorLayout) view, appBarLayout, floatingActionButton, recyclerView2, linearLayout, imageView, textView, materialToolbar, textView2);
                                    }
                                    id = R.id.toolbar_title;
                                } else {
                                    id = R.id.toolbar;
                                }
                            } else {
                                id = R.id.statusBarBat;
                            }
                        } else {
                            id = R.id.statusBarBTState;
                        }
                    } else {
                        id = R.id.statusBar;
                    }
                } else {
                    id = R.id.recyclerView;
                }
            } else {
                id = R.id.fab_delete;
            }
        } else {
            id = R.id.app_bar;
        }
        // The message uses the resource name, for example the full name of toolbar_title, rather
        // than its int ID, so a failure can be traced to the layout entry that is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
