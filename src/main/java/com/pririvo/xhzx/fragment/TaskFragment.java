/*
 * Factory for a BaseFragment subclass that carries the url and hasTitle arguments
 * BaseFragment.newInstance prepares.
 */
package com.pririvo.xhzx.fragment;

public class TaskFragment extends BaseFragment {

    public static TaskFragment newInstance(String url, boolean hasTitle) {
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(BaseFragment.newInstance(url, hasTitle).getArguments());
        return fragment;
    }
}
