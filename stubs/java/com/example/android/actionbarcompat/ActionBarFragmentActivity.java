package com.example.android.actionbarcompat;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the action-bar compatibility sample's base activity: a FragmentActivity whose
 * action bar comes from the platform theme.
 */
public abstract class ActionBarFragmentActivity extends FragmentActivity {
}
