/*
 * Holds release metadata that fastjson fills from the server's JSON "data" object, and each field
 * maps to a snake_case key through @JSONField. The update manager reads the tag to compare
 * versions, the file name to build the download URL, the log for the prompt text, and the commit
 * to report a download.
 */
package org.brirazo.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AppReleaseInfo {
    @JSONField(name = "release_commit")
    private String release_commit; // 当前的commit
    @JSONField(name = "release_tag")
    private String release_tag; // 发布的软件版本
    @JSONField(name = "file_name")
    private String file_name;
    @JSONField(name = "release_log")
    private String release_log;
    @JSONField(name = "file_md5")
    private String file_md5;

    public String getReleaseCommit() {
        return release_commit;
    }

    public void setRelease_commit(String commit) {
        this.release_commit = commit;
    }

    public String getRelease_tag() { return release_tag; }

    public void setRelease_tag(String version) { this.release_tag = version; }

    public String getReleaseLog() {
        return release_log;
    }

    public void setReleaseLog(String log) {
        this.release_log = log;
    }

    public String getFile_name() { return file_name; }

    public void setFile_name(String name) {
        this.file_name = name;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String md5) {
        this.file_md5 = md5;
    }
}
