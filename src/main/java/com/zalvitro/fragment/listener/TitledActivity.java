package com.zalvitro.fragment.listener;

/**
 * Sets the implementing activity's title. The flag tells whether it is the main activity.
 */
public interface TitledActivity {

    public void updateTitle(String title, boolean isMainActivity);

}
