package com.zalvitro.fragment.listener;

/**
 * Sets the implementing activity's title. The flag asks for a centered title.
 */
public interface TitledActivity {

    public void updateTitle(String title, boolean centered);

}
