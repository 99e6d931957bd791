/*
 * Factory for a BaseFragment subclass, taking its url and hasTitle arguments from
 * BaseFragment.newInstance's bundle.
 */
package com.pririvo.xhzx.fragment;

public class MeFragment extends BaseFragment {

    public static MeFragment newInstance(String url, boolean hasTitle) {
        MeFragment fragment = new MeFragment();
        fragment.setArguments(BaseFragment.newInstance(url, hasTitle).getArguments());
        return fragment;
    }
}
