/*
 * LitePal row recording one account search: the searched name and a long date_time value, read and
 * written through plain accessors that DataSupport persists.
 */
package cn.briveto.fun.sqlite.table;

import org.litepal.crud.DataSupport;

/**
 * @note
 *       搜索账户的历史记录数据库
 */

public class SearchHistoryTable extends DataSupport{
    private String name_history;
    private long date_time;
    public String getName_history() {
        return name_history;
    }

    public void setName_history(String name_history) {
        this.name_history = name_history;
    }

    public long getDate_time() {
        return date_time;
    }

    public void setDate_time(long date_time) {
        this.date_time = date_time;
    }
}
