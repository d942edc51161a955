// 替身：代替本地取不到的 com.kongzue.tabbar 库的底部标签栏 TabBarView，只含本应用用到的成员
package com.kongzue.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.tabbar.interfaces.OnTabChangeListener;

import java.util.List;

/**
 * 横排标签栏：每个标签是一个子 View(图标在上、名称在下)，选中的标签换色
 */
public class TabBarView extends LinearLayout {
    private static final int COLOR_FOCUS = 0xFFC62828;
    private static final int COLOR_NORMAL = 0xFF888888;
    private OnTabChangeListener listener;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    //按顺序每个标签一项，默认选中第一项
    public void setTab(List<Tab> tabs) {
        removeAllViews();
        int icon_size = (int) (24 * getResources().getDisplayMetrics().density);
        for (Tab tab : tabs) {
            TextView item = new TextView(getContext());
            item.setText(tab.name);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, icon_size / 4, 0, icon_size / 4);
            tab.icon.setBounds(0, 0, icon_size, icon_size);
            item.setCompoundDrawables(null, tab.icon, null, null);
            item.setOnClickListener(v -> {
                int index = indexOfChild(v);
                if (!listener.onTabChanged(v, index)) {
                    setNormalFocusIndex(index);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setNormalFocusIndex(0);
    }

    //选中(换色)第 index 个标签，不通知监听器
    public void setNormalFocusIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            int color = i == index ? COLOR_FOCUS : COLOR_NORMAL;
            item.setTextColor(color);
            item.getCompoundDrawables()[1].setTint(color);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }
}
