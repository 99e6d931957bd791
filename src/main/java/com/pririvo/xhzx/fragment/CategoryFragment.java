/*
 * Factory for a BaseFragment subclass whose arguments are copied from those
 * BaseFragment.newInstance builds for url and hasTitle.
 */
package com.pririvo.xhzx.fragment;

public class CategoryFragment extends BaseFragment {

    public static CategoryFragment newInstance(String url, boolean hasTitle) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(BaseFragment.newInstance(url, hasTitle).getArguments());
        return fragment;
    }
}
