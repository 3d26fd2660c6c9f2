/*
 * Declares the single getLabel method that supplies the text a WheelView item displays.
 */
package com.evvaro.trueshare.provider.pickview.pickview.view;

/**
 * 供WheelView 数据要显示内容实现
 *
 **/
public interface TextItem {
    String getLabel();
}
