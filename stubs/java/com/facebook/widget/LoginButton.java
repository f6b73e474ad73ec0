// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments): a click logs in or out.
package com.facebook.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = Collections.emptyList();
    private Session.StatusCallback callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setPublishPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setFragment(Fragment fragment) {
    }

    /**
     * With an open session a click logs out; otherwise the login succeeds with the permissions set.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            Session.openActiveSession(getContext(), true, permissions, callback);
        }
        return true;
    }
}
