// 替身：代替本地取不到的 com.kongzue.tabbar 库的标签切换监听接口，只含本应用用到的成员
package com.kongzue.tabbar.interfaces;

import android.view.View;

public interface OnTabChangeListener {
    //index 为点中的标签序号；返回 false 时标签栏改为选中该标签
    boolean onTabChanged(View v, int index);
}
