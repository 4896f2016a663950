package com.peldatec.chinascanandtranslate.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.peldatec.chinascanandtranslate.fragments.PhotoDetailsItemFragment;

/**
 * One PhotoDetailsItemFragment page per path. Pages the pager drops are removed, and getItem
 * builds them again from the current paths.
 */
public class PhotoDetailsAdapter extends FragmentStatePagerAdapter {

    private String[] paths;
    /**
     * The pages that exist now, by position; a dropped page is absent, so get returns null.
     */
    private final SparseArray<PhotoDetailsItemFragment> registeredFragments = new SparseArray<>();

    public PhotoDetailsAdapter(FragmentManager fragmentManager, String[] paths) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.paths = paths;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PhotoDetailsItemFragment.newInstance(paths[position]);
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Also called for pages restored after recreation, so they are registered too.
        PhotoDetailsItemFragment fragment = (PhotoDetailsItemFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public PhotoDetailsItemFragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * A dropped first page is rebuilt from the new paths; a live one gets the new path in its
     * arguments, which it reads when its view is created again.
     */
    public void firstPathWasRenamed(String[] paths) {
        this.paths = paths;
        PhotoDetailsItemFragment fragment = registeredFragments.get(0);
        if (fragment != null) {
            fragment.updateArguments(paths[0]);
        }
    }
}
