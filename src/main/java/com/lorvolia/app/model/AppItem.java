package com.lorvolia.app.model;

/**
 * App 列表 item
 * 继承ListItem 说明 AppItem 是 ListItem 的一种子类型，用来展示应用列表项
 */
public class AppItem extends ListItem {
    public final SelectableApp app;

    /**
     * The reference is final, but the wrapped app's checked state can still change through
     * setChecked.
     */
    public AppItem(SelectableApp app) {
        this.app = app;
    }
}
