/*
 * Gives typed access to the login screen's views, so callers need not look each one up by ID. Both
 * inflate overloads build the activity_login layout unattached, add it to the parent only when
 * asked, and hand the root to bind. bind looks up each required child in a fixed order and throws
 * on the first one missing, so an instance never holds a null view field. The root passed to bind
 * must be a LinearLayout, because bind casts it to that type.
 */
package com.zalroria.magnet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zalroria.magnet.R;

public final class ActivityLoginBinding implements ViewBinding {
    public final AppBarLayout bottomAppBar;
    public final Button buttonLogin;
    public final EditText editTextPassword;
    public final EditText editTextUsername;
    public final LinearLayout layoutMain;
    /**
     * Kept private and exposed only through getRoot, which narrows the interface's View return
     * type to LinearLayout.
     */
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null. The two EditText parameters come in this order: editText is the password field and
     * editText2 is the username field.
     */
    private ActivityLoginBinding(LinearLayout linearLayout, AppBarLayout appBarLayout, Button button, EditText editText, EditText editText2, LinearLayout linearLayout2, MaterialToolbar materialToolbar) {
        this.rootView = linearLayout;
        this.bottomAppBar = appBarLayout;
        this.buttonLogin = button;
        this.editTextPassword = editText;
        this.editTextUsername = editText2;
        this.layoutMain = linearLayout2;
        this.toolbar = materialToolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes no parent and no attach flag, so the caller must place the returned root in a window
     * or view itself.
     */
    public static ActivityLoginBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Always inflates with attachToRoot false, so the returned View is the layout's own root
        // and not the parent. When z is true the root is attached here by hand, and viewGroup must
        // then be non-null.
        View inflate = layoutInflater.inflate(R.layout.activity_login, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivityLoginBinding bind(View view) {
        // Records which lookup failed, so the exception names the first missing view; any later
        // views that are also missing are not reported.
        int id;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, R.id.bottom_app_bar);
        if (appBarLayout != null) {
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.buttonLogin);
            if (button != null) {
                EditText editText = (EditText) ViewBindings.findChildViewById(view, R.id.editTextPassword);
                if (editText != null) {
                    EditText editText2 = (EditText) ViewBindings.findChildViewById(view, R.id.editTextUsername);
                    if (editText2 != null) {
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_main);
                        if (linearLayout != null) {
                            MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                            if (materialToolbar != null) {
                                // The cast fails with ClassCastException if the view handed to
                                // bind is not a LinearLayout.
                                return new ActivityLoginBinding((LinearLayout) view, appBarLayout, button, editText, editText2, linearLayout, materialToolbar);
                            }
                            id = R.id.toolbar;
                        } else {
                            id = R.id.layout_main;
                        }
                    } else {
                        id = R.id.editTextUsername;
                    }
                } else {
                    id = R.id.editTextPassword;
                }
            } else {
                id = R.id.buttonLogin;
            }
        } else {
            id = R.id.bottom_app_bar;
        }
        // getResourceName turns the int ID into its full package:type/name form, so a missing
        // toolbar is reported by its resource name rather than as a raw number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
