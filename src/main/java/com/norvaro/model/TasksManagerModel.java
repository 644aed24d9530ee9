package com.norvaro.model;

import android.content.ContentValues;

import lombok.Data;

/**
 * 一个下载任务: id 由 url 和 path 算出
 */
@Data
public class TasksManagerModel {
    /**
     * This must equal FileDownloadUtils.generateId(url, path), because TasksManager looks models
     * up by that value.
     */
    private int id;
    private String name;
    private String url;
    private String path;

    /**
     * 列名与 tasksmanger 表一致
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        return cv;
    }
}
