/*
 * Factory for a BaseFragment subclass that copies over the url and hasTitle arguments
 * BaseFragment.newInstance builds.
 */
package com.pririvo.xhzx.fragment;

public class InviteFragment extends BaseFragment {

    public static InviteFragment newInstance(String url, boolean hasTitle) {
        InviteFragment fragment = new InviteFragment();
        fragment.setArguments(BaseFragment.newInstance(url, hasTitle).getArguments());
        return fragment;
    }
}
