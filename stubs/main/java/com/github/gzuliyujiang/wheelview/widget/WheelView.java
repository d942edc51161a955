// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelview 库的 WheelView；此处为单选列表，滑动浏览、点按选中
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class WheelView extends ListView {
    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    //换一组选项并选中第一项
    public <T> void setData(List<T> data) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, data));
        setItemChecked(0, true);
    }

    //选中显示名与 value 相同的一项
    public void setDefaultValue(Object value) {
        for (int i = 0; i < getCount(); i++) {
            if (formatItem(getItemAtPosition(i)).equals(formatItem(value))) {
                setItemChecked(i, true);
                setSelection(i);
            }
        }
    }

    public Object getCurrentItem() {
        return getItemAtPosition(getCheckedItemPosition());
    }

    //选项的显示名(列表也按 toString 显示)
    public String formatItem(Object item) {
        // Always toString here; the library's WheelView first uses a set formatter or the item's
        // own provided text.
        return item.toString();
    }
}
