// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelpicker 库的省份实体
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceEntity {
    private final String name;
    private final List<CityEntity> city_list = new ArrayList<>();

    public ProvinceEntity(String name) {
        this.name = name;
    }

    public List<CityEntity> getCityList() {
        return city_list;
    }

    //列表中显示的名称
    @Override
    public String toString() {
        return name;
    }
}
