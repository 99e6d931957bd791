package com.taobao.sophix.listener;

/** Stand-in for the hot-fix service: told how loading a patch went. */
public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
