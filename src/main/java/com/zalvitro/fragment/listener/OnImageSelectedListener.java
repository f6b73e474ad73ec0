/*
 * Single callback receiving the chosen image as a URL string.
 */
package com.zalvitro.fragment.listener;

public interface OnImageSelectedListener {

    public void onImageSelected(String imageUrl);

}
