package com.peldatec.bouncerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with its own adapter and holder bases, inflated from layouts.
 */
public class BounceRecyclerView extends RecyclerView {

    public BounceRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // super has already set a layoutManager named in the layout; a vertical list is used when
        // there is none, and a manager set later in code replaces it.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public abstract static class BounceRecyclerAdapter<VH extends BounceRecyclerHolder> extends RecyclerView.Adapter<VH> {
    }

    public static class BounceRecyclerHolder extends RecyclerView.ViewHolder {

        public BounceRecyclerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
