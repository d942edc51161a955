/*
 * Runs the app headlessly to get a snapshot. After the local server and MainActivity are started,
 * pending main-looper work is flushed. The window's root view is then drawn into a bitmap, any
 * dialog still showing is composited on top, visible text is printed, and the image is saved as
 * PNG.
 */
package com.example.mingyisidaobaziapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApkServer;

/**
 * 启动入口（README 的启动命令运行它；名字不以 Test 结尾，测试命令不会运行它）：
 * 在本机空闲端口启动服务端替身，把 AppData.URL_HEAD 指向它，在 Robolectric 中启动 MainActivity，
 * 把首屏画成 target/start.png，并打印屏幕上的文字。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppData.URL_HEAD = ApkServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during setup, so the drawn views and the latest dialog reflect them.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("---- 屏幕 ----");
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialog_view = dialog.getWindow().getDecorView();
            // The screen is dimmed with translucent black, then the canvas is shifted so the
            // dialog's view is drawn centred over it.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialog_view.getWidth()) / 2f, (root.getHeight() - dialog_view.getHeight()) / 2f);
            dialog_view.draw(canvas);
            System.out.println("---- 弹窗 ----");
            printTexts(dialog_view);
        }
        // The relative path resolves against the working directory of the run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: " + png.getAbsolutePath());
    }

    // 打印可见的文字
    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk, so nothing inside an invisible or gone group
        // is printed; empty TextViews are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
