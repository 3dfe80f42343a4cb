/*
 * Shows at most one blocking loading dialog at a time for the whole process.
 */
package com.drametor.gamesdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * 管理唯一的加载弹窗
 */
public class DialogManagePool {

    private static final DialogManagePool INSTANCE = new DialogManagePool();

    private Dialog mLoadingDialog;

    public static DialogManagePool getInstance() {
        return INSTANCE;
    }

    public void showLoadingDialog(Activity activity) {
        // Dismissing first keeps a single dialog: a second show replaces the first instead of
        // leaving it on screen. The dialog cannot be cancelled, so only dismissLoadingDialog
        // closes it.
        dismissLoadingDialog();
        mLoadingDialog = new Dialog(activity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setContentView(new ProgressBar(activity));
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
