/*
 * Hosts five web-page tab fragments behind a BottomNavigationView and switches between them by
 * hiding and showing, so a fragment stays in the manager once added. initView clears fragments the
 * system restored, builds fragmentList in menu order, shows index 0, then maps menu ids
 * item_bottom_1 to item_bottom_5 onto indexes 0 to 4. lastIndex remembers the shown tab so
 * setFragmentPosition knows which one to hide. Leaving through back takes two presses within two
 * seconds.
 */
package com.pririvo.xhzx;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pririvo.xhzx.activity.BaseActivity;
import com.pririvo.xhzx.common.Constant;
import com.pririvo.xhzx.fragment.CategoryFragment;
import com.pririvo.xhzx.fragment.HomeFragment;
import com.pririvo.xhzx.fragment.InviteFragment;
import com.pririvo.xhzx.fragment.MeFragment;
import com.pririvo.xhzx.fragment.TaskFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private BottomNavigationView navigation;
    private FrameLayout nav_host_fragment_activity_main;

    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        navigation = findViewById(R.id.nav_view);
        nav_host_fragment_activity_main = findViewById(R.id.nav_host_fragment_activity_main);
        //关闭图标渐变
        navigation.setItemIconTintList(null);
        //重建时移除系统恢复的旧页面，下面重新添加
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment old : getSupportFragmentManager().getFragments()) {
            restored.remove(old);
        }
        // The synchronous commit finishes the removal before the new fragments below are added and
        // shown.
        restored.commitNowAllowingStateLoss();
        // The list order must match the menu-id mapping in the listener, because
        // setFragmentPosition indexes this list directly.
        fragmentList.add(HomeFragment.newInstance(Constant.URL_HOME, true));
        fragmentList.add(CategoryFragment.newInstance(Constant.URL_CATEGORY, true));
        fragmentList.add(TaskFragment.newInstance(Constant.URL_TASK, true));
        fragmentList.add(InviteFragment.newInstance(Constant.URL_INVITE, true));
        fragmentList.add(MeFragment.newInstance(Constant.URL_ME, true));
        //默认选中页
        setFragmentPosition(0);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_bottom_1:
                        setFragmentPosition(0);
                        return true;
                    case R.id.item_bottom_2:
                        setFragmentPosition(1);
                        return true;
                    case R.id.item_bottom_3:
                        setFragmentPosition(2);
                        return true;
                    case R.id.item_bottom_4:
                        setFragmentPosition(3);
                        return true;
                    case R.id.item_bottom_5:
                        setFragmentPosition(4);
                        return true;
                }
                // An unknown id returns false, so the bar keeps its current selection.
                return false;
            }
        });
    }

    private int lastIndex = 0;

    /**
     * Expects a position from 0 to 4. On the first call both position and lastIndex are 0, so the
     * same fragment is hidden and then shown in one transaction; it ends up visible because show
     * is queued after hide.
     */
    private void setFragmentPosition(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = fragmentList.get(position);
        Fragment lastfFragment = fragmentList.get(lastIndex);
        lastIndex = position;

        //隐藏上一个显示的
        fragmentTransaction.hide(lastfFragment);
        //先判断是否被add过
        if (!fragment.isAdded()) {
            //移除当前的
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            //添加到Fragment管理器
            fragmentTransaction.add(R.id.nav_host_fragment_activity_main, fragment);
        }
        //显示需要切换的
        fragmentTransaction.show(fragment);
        // The visibility hint is set only after the transaction has been applied, when the
        // fragment is actually shown.
        fragmentTransaction.runOnCommit(() -> fragment.setUserVisibleHint(true));
        fragmentTransaction.commitAllowingStateLoss();
    }

    private long mExitTime;//第一次按返回键的时间

    @Override
    public void onBackPressed() {
        // mExitTime starts at 0, so the first press always shows the toast. For example, presses
        // at t and t+1500 ms exit, while a second press at t+2500 ms toasts again and restarts the
        // window.
        if ((System.currentTimeMillis() - mExitTime) < 2000) {//若连续双击时间间隔为2秒
            super.onBackPressed();  //直接返回
        } else {
            mExitTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }
}
