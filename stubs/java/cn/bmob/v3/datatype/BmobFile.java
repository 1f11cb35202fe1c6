package cn.bmob.v3.datatype;

/**
 * Stand-in for the Bmob SDK's file reference: a stored file's download link.
 */
public class BmobFile {

    private String url;

    public String getUrl() {
        return url;
    }
}
