package com.belribex.lolicam;

import android.support.v4.app.FragmentManager;

/**
 * Finds (or adds) the requester's headless fragment on demand, so a request always runs through
 * the fragment that is attached now.
 */
public class FragmentPermissionHost implements PermissionRequester.PermissionHost<PermissionRequester.PermissionFragment> {
    public final PermissionRequester owner;
    public final FragmentManager fragmentManager;

    public FragmentPermissionHost(PermissionRequester owner, FragmentManager fragmentManager) {
        this.owner = owner;
        this.fragmentManager = fragmentManager;
    }

    public PermissionRequester.PermissionFragment getFragment() {
        return PermissionRequester.fragmentOf(owner, fragmentManager);
    }
}
