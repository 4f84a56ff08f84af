/*
 * Shows short toasts at a chosen screen position while keeping at most one of its own toasts
 * visible. Each show method first cancels and forgets every toast in the static list, then
 * creates, positions and shows a new one and records it. The list and the instance are shared
 * process-wide through static fields.
 */
package com.sl.speed.app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public class MyToastUtil {
    private static MyToastUtil instance = null;
    private static ArrayList<Toast> toastList = null;
    private Toast mToast = null;

    /**
     * Calling the public constructor again replaces the shared list and instance, and drops the
     * recorded toasts without cancelling them.
     */
    public MyToastUtil() {
        toastList = new ArrayList<Toast>();
        instance = this;
    }

    public static MyToastUtil getInstance() {
        if (instance == null) {
            // The constructor assigns instance itself, so the new object is not stored here. The
            // check is not synchronized.
            new MyToastUtil();
        }
        return instance;
    }

    //在顶部显示
    public void showToastOnTop(Context ctx, String msg) {
        checkToastArryIsShow();
        // Created with empty text. Position and message are set before show, so the toast appears
        // already placed.
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);//创建Toast
        mToast.setGravity(Gravity.TOP, 0, 0);//控制Toast的显示位置
        mToast.setText(msg);//设置输出内容
        mToast.show();//显示Toast
        toastList.add(mToast);
    }

    public void showToastOnCenter(Context ctx, String msg) {
        checkToastArryIsShow();
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);//创建Toast
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setText(msg);
        mToast.show();//显示Toast
        toastList.add(mToast);
    }


    public void showToastOnCenterUp(Context ctx, String msg) {
        checkToastArryIsShow();
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);//创建Toast
        // The offset of -400 moves the toast up from the center.
        mToast.setGravity(Gravity.CENTER, 0, -400);
        mToast.setText(msg);
        mToast.show();//显示Toast
        toastList.add(mToast);
    }

    //在底部显示
    public void showToastOnButtom(Context ctx, String msg) {
        checkToastArryIsShow();
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);//创建Toast
        mToast.setGravity(Gravity.BOTTOM, 0, 0);
        mToast.setText(msg);
        mToast.show();//显示Toast
        toastList.add(mToast);
    }

    /**
     * 取消所有已记录的toast
     */
    private void checkToastArryIsShow() {
        // The list is null only before any instance has been created.
        if (toastList != null)
            if (toastList.size() > 0) {
                for (int i = 0; i < toastList.size(); i++) {
                    Toast t = toastList.get(i);
                    if (t != null) {
                        t.cancel();
                    }
                }
                toastList.clear();
            }
    }
}
