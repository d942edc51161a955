// 替身：代替本地取不到的 com.github.gzuliyujiang.wheelpicker 库的区县实体；本替身只有省市两级，仅作类型
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity {
}
