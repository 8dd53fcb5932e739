package app.data;

/**
 * Four strings set together by the constructor; any may be null, as nothing here checks them.
 */
public class StringRecord {
    private String name;
    private String version;
    private String path;
    private String hash;

    /**
     * Argument order is name, version, path, hash; swapping two strings still compiles, so callers
     * must keep this order.
     */
    public StringRecord(String name, String version, String path, String hash) {
        this.name = name;
        this.version = version;
        this.path = path;
        this.hash = hash;
    }

    /**
     * 获取版本
     *
     * @return String
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获取路径
     *
     * @return String
     */
    public String getPath() {
        return path;
    }

    /**
     * 获取名字
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * 获取哈希
     *
     * @return String
     */
    public String getHash() {
        return hash;
    }

    /**
     * 设置版本
     *
     * @param version version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 设置路径
     *
     * @param path path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 设置名字
     *
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置哈希
     *
     * @param hash hash
     */
    public void setHash(String hash) {
        this.hash = hash;
    }
}
