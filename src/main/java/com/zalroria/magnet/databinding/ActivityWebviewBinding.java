package com.zalroria.magnet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.zalroria.magnet.R;

public final class ActivityWebviewBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final WebView webView;

    private ActivityWebviewBinding(LinearLayout linearLayout, MaterialToolbar materialToolbar, WebView webView2) {
        this.rootView = linearLayout;
        this.toolbar = materialToolbar;
        this.webView = webView2;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityWebviewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityWebviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_webview, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivityWebviewBinding bind(View view) {
        int id;
        MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
        if (materialToolbar != null) {
            WebView webView2 = (WebView) ViewBindings.findChildViewById(view, R.id.web_view);
            if (webView2 != null) {
                return new ActivityWebviewBinding((LinearLayout) view, materialToolbar, webView2);
            }
            id = R.id.web_view;
        } else {
            id = R.id.toolbar;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
