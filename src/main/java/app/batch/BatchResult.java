/*
 * Serializable type with no state of its own; only its serialVersionUID is fixed.
 */
package app.batch;

import java.io.Serializable;

/**
 * The large-model copy step a firmware package's file list may ask for (its extra info).
 */
public class BatchResult implements Serializable {
    private static final long serialVersionUID = 1L;
}
