/*
 * Holds the hosting BaseActivity. Subclasses assign mParent themselves before they use it.
 */
package com.wellebex.lib.fragment;

import android.support.v4.app.Fragment;

import com.wellebex.medclientuikit.activity.BaseActivity;

/** A fragment of one of the app's screens. */
public class BaseFragment extends Fragment {

	protected BaseActivity mParent;
}
