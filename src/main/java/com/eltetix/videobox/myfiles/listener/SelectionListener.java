package com.eltetix.videobox.myfiles.listener;

/*
下载各item选中监听
 */
public interface SelectionListener {

    /**
     * onCleared 清除
     */
    void onCleared();

    /**
     * onSelectionChanged 选中
     * @param count  个数
     * @param selectedAll selectedAll
     */
    void onSelectionChanged(int count, boolean selectedAll);

    /**
     * onEditModeChanged 编辑模式改变
     * @param enabled enabled
     */
    void onEditModeChanged(boolean enabled);
}
