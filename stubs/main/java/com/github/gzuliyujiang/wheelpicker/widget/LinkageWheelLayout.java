// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelpicker 库的 LinkageWheelLayout；省、市两列并排联动
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.List;

public class LinkageWheelLayout extends LinearLayout {
    private final WheelView first_wheel;
    private final WheelView second_wheel;
    private OnLinkageSelectedListener listener;

    public LinkageWheelLayout(Context context, List<ProvinceEntity> provinces) {
        super(context);
        first_wheel = addWheel();
        second_wheel = addWheel();
        first_wheel.setData(provinces);
        fillCities();
        //换省时重填城市；每次选择都通知监听器
        first_wheel.setOnItemClickListener((parent, view, position, id) -> {
            fillCities();
            notifySelected();
        });
        second_wheel.setOnItemClickListener((parent, view, position, id) -> notifySelected());
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(getContext());
        addView(wheel, new LayoutParams(0, (int) (240 * getResources().getDisplayMetrics().density), 1));
        return wheel;
    }

    private void fillCities() {
        second_wheel.setData(((ProvinceEntity) first_wheel.getCurrentItem()).getCityList());
    }

    private void notifySelected() {
        // The third value is always null because this stub builds only two wheels, unlike the
        // library's layout, which also has a third.
        listener.onLinkageSelected(first_wheel.getCurrentItem(), second_wheel.getCurrentItem(), null);
    }

    //按名称选中省、市
    public void setDefaultValue(Object first, Object second) {
        first_wheel.setDefaultValue(first);
        fillCities();
        second_wheel.setDefaultValue(second);
    }

    public void setOnLinkageSelectedListener(OnLinkageSelectedListener listener) {
        this.listener = listener;
    }

    public WheelView getFirstWheelView() {
        return first_wheel;
    }

    public WheelView getSecondWheelView() {
        return second_wheel;
    }
}
