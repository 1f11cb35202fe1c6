/*
 * Bmob record describing a published app build. It holds the display name and description, a
 * numeric version code, two name strings, a force-update flag and the APK as a BmobFile. The code
 * is boxed and may be null, while the force flag is a primitive that starts false.
 */
package com.syradex.mp3.downloader.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Version extends BmobObject {

    private String version_name;

    private String version_desc;

    /**
     * Boxed Integer, so any comparison must handle null before unboxing.
     */
    private Integer version_code;

    private String pageName;

    private String pageNameNew;

    /**
     * Starts false, so a record that lacks this value reads as optional.
     */
    private boolean is_force = false;

    private BmobFile apk;

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageNameNew() {
        return pageNameNew;
    }

    public void setPageNameNew(String pageNameNew) {
        this.pageNameNew = pageNameNew;
    }

    public Integer getVersion_code() {
        return version_code;
    }

    public void setVersion_code(Integer version_code) {
        this.version_code = version_code;
    }

    /**
     * The getter is named is_force rather than isIs_force, so bean-style tools may not pair it
     * with setIs_force.
     */
    public boolean is_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public BmobFile getApk() {
        return apk;
    }

    public void setApk(BmobFile apk) {
        this.apk = apk;
    }
}
