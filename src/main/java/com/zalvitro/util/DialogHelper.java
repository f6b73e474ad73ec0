/*
 * Shows messages in an ErrorDialog under the fragment tag "ErrorDialog". A null error text falls
 * back to the unknown-error string. The resource-id overload resolves its string and goes through
 * the same path.
 */
package com.zalvitro.util;

import android.app.FragmentManager;
import android.content.Context;

import com.zalvitro.R;
import com.zalvitro.fragment.dialogs.ErrorDialog;

public class DialogHelper {

    private DialogHelper() {}

    public static void showErrorDialog(Context context, FragmentManager fm, String error) {
        ErrorDialog.newInstance(error == null ? context.getString(R.string.error_unknown) : error).show(fm, "ErrorDialog");
    }

    public static void showErrorDialog(Context context, FragmentManager fm, int errorResId) {
        showErrorDialog(context, fm, context.getString(errorResId));
    }

    public static void showDialog(FragmentManager fm, String msg) {
        // No null fallback here, unlike showErrorDialog.
        ErrorDialog.newInstance(msg).show(fm, "ErrorDialog");
    }

}
