// 替身：代替本地取不到的 com.kongzue.tabbar 库的标签 Tab，只含本应用用到的成员
package com.kongzue.tabbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Tab {
    final String name;
    final Drawable icon;

    public Tab(Context context, String name, int drawable_res) {
        this.name = name;
        //每个标签一份图标，着色互不影响
        icon = context.getDrawable(drawable_res).mutate();
    }
}
