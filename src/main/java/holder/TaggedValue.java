/*
 * Mutable holder pairing an int code with a payload of any type; both can be reassigned later
 * through the setters.
 */
package holder;

/**
 * TaggedValue: Classify the values
 */
public class TaggedValue<T> {
    private int code;

    private T payload;

    public int getCode() {
        return code;
    }

    public T getPayload() {
        return payload;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public TaggedValue(int code, T payload) {
        this.code = code;
        this.payload = payload;
    }

    /**
     * Leaves the payload null, so callers of getPayload must handle that case.
     */
    public TaggedValue(int code) {
        this.code = code;
    }
}
