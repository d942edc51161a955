// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelpicker 库的联动选择监听接口
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnLinkageSelectedListener {
    //每次选择变化时回调当前各级所选项(省市两级时 third 为 null)
    void onLinkageSelected(Object first, Object second, Object third);
}
