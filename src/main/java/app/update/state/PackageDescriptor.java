/*
 * Plain mutable holder for a package's priority, hash and URL, with a getter and setter for each;
 * fields start as 0 and null.
 */
package app.update.state;

public class PackageDescriptor {
    private int priority;
    private String hash;
    private String url;

    public String getUrl() {
        return this.url;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getHash() {
        return this.hash;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public void setHash(String str) {
        this.hash = str;
    }
}
