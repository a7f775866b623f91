package com.lorvolia.app.model;

/**

 * 这里创建了一个 ListItem 基类，用于统一管理不同类型的列表项（如 App 列表、日期列表、选项列表等）。
 *
 * 其他列表项类如 AppItem, DateItem, OptionItem 等都可以继承它。
 * 这样便于推送不同数据类型到同一个 List 或 RecyclerView Adapter 中
 *
 * 统一列表项类型
 */
public abstract class ListItem {
}
