// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelpicker 库的地址确定监听接口
package com.github.gzuliyujiang.wheelpicker.contract;

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

public interface OnAddressPickedListener {
    //点确定时回调(省市两级时 county 为 null)
    void onAddressPicked(ProvinceEntity province, CityEntity city, CountyEntity county);
}
