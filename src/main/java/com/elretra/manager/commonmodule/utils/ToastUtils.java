package com.elretra.manager.commonmodule.utils;

import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    /** Shows a short message over the screen that view belongs to. */
    public static void show(View view, String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
