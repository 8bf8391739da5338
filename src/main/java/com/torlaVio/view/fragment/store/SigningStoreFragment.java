/*
 * Shows one of two child list fragments in fg_signing_store_content, switched by two tab views.
 * showSigning and showOverdue mirror each other. Each hides the other fragment if it exists, then
 * adds the wanted one under its tag on first use or shows it otherwise. It then commits and
 * restyles the tabs through setTabs. onCreateView first looks both children up by tag in the child
 * FragmentManager, so restored instances are reused, and then opens the signed tab.
 */
package com.torlaVio.view.fragment.store;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;

/**
 * 签约货站：两个标签，已签约（SigningListFragment）与已过期（OverdueListFragment）。
 */
public class SigningStoreFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private TextView fg_signing_store_signing;
    private TextView fg_signing_store_overdue;

    /**
     * The child manager ties the two list fragments to this fragment's own lifecycle.
     */
    private FragmentManager fm;
    private SigningListFragment signingListFragment;
    private OverdueListFragment overdueListFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_signing_store, container, false);
        fg_signing_store_signing = mContentView.findViewById(R.id.fg_signing_store_signing);
        fg_signing_store_overdue = mContentView.findViewById(R.id.fg_signing_store_overdue);
        fg_signing_store_signing.setOnClickListener(this);
        fg_signing_store_overdue.setOnClickListener(this);
        fm = getChildFragmentManager();
        // The tags "signing" and "overdue" must match the ones used in showSigning and
        // showOverdue. Otherwise restored fragments are missed and second copies are added.
        signingListFragment = (SigningListFragment) fm.findFragmentByTag("signing");
        overdueListFragment = (OverdueListFragment) fm.findFragmentByTag("overdue");
        // Every onCreateView starts on the signed tab.
        showSigning();
        return mContentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_signing_store_signing:
                showSigning();
                break;
            case R.id.fg_signing_store_overdue:
                showOverdue();
                break;
        }
    }

    private void showSigning() {
        FragmentTransaction transaction = fm.beginTransaction();
        // hideFragment accepts null because the other tab may never have been opened.
        hideFragment(overdueListFragment, transaction);
        if (signingListFragment == null) {
            signingListFragment = new SigningListFragment();
            transaction.add(R.id.fg_signing_store_content, signingListFragment, "signing");
        } else {
            transaction.show(signingListFragment);
        }
        transaction.commit();
        // The first argument is styled as selected and the second as unselected.
        setTabs(fg_signing_store_signing, fg_signing_store_overdue);
    }

    private void showOverdue() {
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(signingListFragment, transaction);
        if (overdueListFragment == null) {
            overdueListFragment = new OverdueListFragment();
            transaction.add(R.id.fg_signing_store_content, overdueListFragment, "overdue");
        } else {
            transaction.show(overdueListFragment);
        }
        transaction.commit();
        setTabs(fg_signing_store_overdue, fg_signing_store_signing);
    }

    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    private void setTabs(TextView selected, TextView other) {
        // The colors are ARGB ints with full alpha in the 0xFF prefix.
        selected.setTextColor(0xFFFFFFFF);
        selected.setBackgroundColor(0xFF7D3DFF);
        selected.setTypeface(Typeface.DEFAULT_BOLD);
        other.setTextColor(0xFF666666);
        other.setBackgroundColor(0xFFFFFFFF);
        other.setTypeface(Typeface.DEFAULT);
    }
}
