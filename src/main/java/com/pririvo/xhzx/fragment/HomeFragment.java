/*
 * Factory for a BaseFragment subclass that reuses the url and hasTitle arguments
 * BaseFragment.newInstance builds.
 */
package com.pririvo.xhzx.fragment;

public class HomeFragment extends BaseFragment {

    public static HomeFragment newInstance(String url, boolean hasTitle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(BaseFragment.newInstance(url, hasTitle).getArguments());
        return fragment;
    }
}
