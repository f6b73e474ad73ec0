/*
 * Single callback receiving the File of a newly added tournament entry.
 */
package com.zalvitro.fragment.listener;

import java.io.File;

public interface OnTournamentEntryAddedListener {

    public void onTournamentEntryAdded(File file);

}
