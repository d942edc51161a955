// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelpicker 库的城市实体
package com.github.gzuliyujiang.wheelpicker.entity;

public class CityEntity {
    private final String name;

    public CityEntity(String name) {
        this.name = name;
    }

    //列表中显示的名称
    @Override
    public String toString() {
        return name;
    }
}
