/*
 * Declares five host callbacks: open a fragment under a tag, set action-bar text and type, toggle
 * the drawer, and refresh the profile.
 */
package com.obnomex.schooledriver.Interfaces;

import androidx.fragment.app.Fragment;

public interface Communicator {
    public void openFragment(Fragment fragment, String tag);

    public void setActionBarText(String title);

    public void setActionBarType(int type);

    public void setDrawerEnabled(boolean enable);

    public void updateProfile();
}
