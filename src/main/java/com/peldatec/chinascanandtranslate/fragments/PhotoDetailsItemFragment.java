/*
 * Shows one image file, whose path comes from the fragment arguments, in a plain ImageView loaded
 * by Picasso. The shared timestamp is appended to the path to form Picasso's stable key. putBitmap
 * sets the shown bitmap directly and renews that timestamp, so views created later for the same
 * path use a different key.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoDetailsItemFragment extends Fragment {

    private static final String PATH_KEY = "path_key";
    /**
     * Static, so it is shared by every instance. It changes only in putBitmap.
     */
    private static long current = System.currentTimeMillis();

    private ImageView imageView;

    public static PhotoDetailsItemFragment newInstance(String path) {

        PhotoDetailsItemFragment fragment = new PhotoDetailsItemFragment();

        Bundle args = new Bundle();
        args.putString(PATH_KEY, path);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replaces the path in the arguments. It is read only when the view is next created.
     */
    public void updateArguments(String newPath){
        Bundle args = new Bundle();
        args.putString(PATH_KEY, newPath);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context context = inflater.getContext();

        ImageView imageView = new ImageView(context);

        // Arguments must have been set through newInstance or updateArguments, otherwise
        // getArguments returns null here.
        String path = getArguments().getString(PATH_KEY);

        Picasso.get().load(new File(path)).stableKey(path + current).into(imageView);
        this.imageView = imageView;
        return imageView;
    }

    public Bitmap getBitmap(){
        // Needs onCreateView to have run and the drawable to be a BitmapDrawable, for example
        // after Picasso has loaded or putBitmap has been called.
        return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
    }

    public void putBitmap(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
        current = System.currentTimeMillis();
    }
}
