package com.elbetra.animeup.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class Utils {
    /**
     * With a null activity, parentFragment must be non-null, since its child manager hosts the
     * fragment. fragmentName becomes the tag for later lookup.
     */
    public static void replaceFragment(int containerId, Fragment fragment, Bundle arguments, AppCompatActivity activity, Fragment parentFragment, String fragmentName) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // Null arguments keep whatever the fragment already has.
            if (arguments != null)
                fragment.setArguments(arguments);

            fragmentTransaction.replace(containerId, fragment, fragmentName);
            // Back undoes this replace.
            fragmentTransaction.addToBackStack(null);
            // Runs asynchronously and throws if the host's state is already saved.
            fragmentTransaction.commit();
        } else {
            // Without an activity, nest the fragment inside the given parent fragment
            fragmentManager = parentFragment.getChildFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            if (arguments != null)
                fragment.setArguments(arguments);

            fragmentTransaction.replace(containerId, fragment, fragmentName);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
