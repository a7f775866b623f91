package com.lorvolia.app.model;

/**
 * 分页信息类
 */


public class Pagination {
    /** 是否有更多页 */
    public boolean has_more;

    /** 当前页码 */
    public int current_page;


    /** 总页数 */
    public int total_pages;

    /** 每页数量 */
    public int page_size;

    /** 总记录数 */
    public int total;
}
