/*
 * Serves a list of strings to a wheel view by count and index, reading the given list directly, so
 * later changes to that list show through.
 */
package cn.briveto.fun.adapter;

import java.util.List;

import cn.briveto.fun.wheelview.WheelAdapter;

/**
 * 字符串列表的滚轮适配器(省、市选择)
 */
public class ArrayWheelAdapter1 implements WheelAdapter {
    private List<String> items;

    public ArrayWheelAdapter1(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }
}
