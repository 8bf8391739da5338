package com.torlaVio.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the fragments; subclasses set {@link #context} = getActivity() in onCreateView.
 */
public class BaseFragment extends Fragment {

    protected Activity context;

    /**
     * A vertical list inside a scrolling parent: it doesn't scroll itself nor take focus, so the
     * parent scrolls smoothly. Call before setting the adapter.
     */
    protected void nestedProblem(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }
}
