package com.lorvolia.app.model;

/**
 * 通用的响应结构类
 * 对应后端返回的 { "success": true, "data": {...} } 结构
 * @param <T> data 字段对应的具体数据类型
 */
public class ApiResponse<T> {
    /**
     * These fields start at their Java defaults, so data and message may be null whatever success
     * holds.
     */
    public boolean success;    // 操作是否成功
    public T data;             // 具体的数据内容（泛型支持任意类型）
    public String message;     // 错误信息（如果 success 为 false）
}
