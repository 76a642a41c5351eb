package com.zalroria.magnet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.zalroria.magnet.R;

public final class ActivitySettingBinding implements ViewBinding {
    public final AutoCompleteTextView autoCompleteBTAddress;
    public final Button buttonLogout;
    public final Button buttonSave;
    public final LinearLayout layoutMain;
    private final LinearLayout rootView;
    public final Spinner spinnerButtonLocation;
    public final MaterialSwitch switchForceDarkMode;
    public final MaterialSwitch switchUseBTProxy;
    public final AutoCompleteTextView textviewItemCount;
    public final MaterialToolbar toolbar;

    private ActivitySettingBinding(LinearLayout linearLayout, AutoCompleteTextView autoCompleteTextView, Button button, Button button2, LinearLayout linearLayout2, Spinner spinner, MaterialSwitch materialSwitch, MaterialSwitch materialSwitch2, AutoCompleteTextView autoCompleteTextView2, MaterialToolbar materialToolbar) {
        this.rootView = linearLayout;
        this.autoCompleteBTAddress = autoCompleteTextView;
        this.buttonLogout = button;
        this.buttonSave = button2;
        this.layoutMain = linearLayout2;
        this.spinnerButtonLocation = spinner;
        this.switchForceDarkMode = materialSwitch;
        this.switchUseBTProxy = materialSwitch2;
        this.textviewItemCount = autoCompleteTextView2;
        this.toolbar = materialToolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivitySettingBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivitySettingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_setting, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivitySettingBinding bind(View view) {
        int id;
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) ViewBindings.findChildViewById(view, R.id.autoCompleteBTAddress);
        if (autoCompleteTextView != null) {
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.buttonLogout);
            if (button != null) {
                Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.buttonSave);
                if (button2 != null) {
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layout_main);
                    if (linearLayout != null) {
                        Spinner spinner = (Spinner) ViewBindings.findChildViewById(view, R.id.spinner_button_location);
                        if (spinner != null) {
                            MaterialSwitch materialSwitch = (MaterialSwitch) ViewBindings.findChildViewById(view, R.id.switchForceDarkMode);
                            if (materialSwitch != null) {
                                MaterialSwitch materialSwitch2 = (MaterialSwitch) ViewBindings.findChildViewById(view, R.id.switchUseBTProxy);
                                if (materialSwitch2 != null) {
                                    AutoCompleteTextView autoCompleteTextView2 = (AutoCompleteTextView) ViewBindings.findChildViewById(view, R.id.textviewItemCount);
                                    if (autoCompleteTextView2 != null) {
                                        MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
                                        if (materialToolbar != null) {
                                            return new ActivitySettingBinding((LinearLayout) view, autoCompleteTextView, button, button2, linearLayout, spinner, materialSwitch, materialSwitch2, autoCompleteTextView2, materialToolbar);
                                        }
                                        id = R.id.toolbar;
                                    } else {
                                        id = R.id.textviewItemCount;
                                    }
                                } else {
                                    id = R.id.switchUseBTProxy;
                                }
                            } else {
                                id = R.id.switchForceDarkMode;
                            }
                        } else {
                            id = R.id.spinner_button_location;
                        }
                    } else {
                        id = R.id.layout_main;
                    }
                } else {
                    id = R.id.buttonSave;
                }
            } else {
                id = R.id.buttonLogout;
            }
        } else {
            id = R.id.autoCompleteBTAddress;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
