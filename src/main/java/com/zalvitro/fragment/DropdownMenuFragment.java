/*
 * Lets a fragment add its own item groups to a DropdownMenu and receive each chosen item.
 */
package com.zalvitro.fragment;

import android.content.Context;

import com.zalvitro.widget.DropdownMenu;

public interface DropdownMenuFragment extends DropdownMenu.OnDropDownItemSelectedListener {
	public void initDropdownMenu(Context context, DropdownMenu dropdownMenu);
}
