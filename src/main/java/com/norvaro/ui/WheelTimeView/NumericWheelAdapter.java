/*
 * Supplies the integers from minValue to maxValue inclusive as zero-padded strings to a wheel.
 */
package com.norvaro.ui.WheelTimeView;

/**
 * min 到 max 的整数, 显示为两位数字
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // With 0..59 there are 60 items and index 5 gives "05". An index out of range gives null,
        // which WheelView skips when drawing.
        return index >= 0 && index < getItemsCount() ? String.format("%02d", minValue + index) : null;
    }

    @Override
    public int getMaximumLength() {
        // With min -5 and max 9, the lengths are "09" = 2 and "-5" = 2, so the result is 2.
        return Math.max(String.format("%02d", maxValue).length(), Integer.toString(minValue).length());
    }
}
