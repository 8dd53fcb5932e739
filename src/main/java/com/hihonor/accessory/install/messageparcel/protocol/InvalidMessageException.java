package com.hihonor.accessory.install.messageparcel.protocol;

import java.io.IOException;

/**
 * The exception thrown when an invalid message is received.
 */
public class InvalidMessageException extends IOException {

    /**
     * Private constructor
     *
     * @param description describe
     */
    private InvalidMessageException(String description) {
        super(description);
    }

    /**
     * The parsed message contains a byte value with a tag of 0.
     *
     * @return InvalidMessageException
     */
    public static InvalidMessageException invalidTag() {
        // readTag throws this when a tag byte of 0 appears mid-stream, because 0 is reserved to
        // mean end of input.
        return new InvalidMessageException(
                "Protocol message contained an invalid tag (zero).");
    }

    /**
     * Encountered an invalid variable when parsing a message
     *
     * @return InvalidMessageException
     */
    public static InvalidMessageException malformedVariant() {
        // Also thrown when a fixed-size field declares the wrong length, not only for bad varints.
        return new InvalidMessageException(
                "CodedInputStream encountered a malformed variant.");
    }


    /**
     * Encountered a negative message.
     *
     * @return InvalidMessageException
     */
    public static InvalidMessageException negativeSize() {
        // Thrown when a length or byte count read from the input is below zero.
        return new InvalidMessageException(
                "Encountered an embedded message which claimed to have negative size.");
    }

    /**
     * Incoming messages exceeding the recursion limit
     *
     * @return InvalidMessageException
     */
    public static InvalidMessageException recursionLimitExceeded() {
        // Thrown by readMessage when nesting reaches its limit, and also when it is passed a null
        // message.
        return new InvalidMessageException(
                "Protocol message had too many levels of nesting.");
    }

    /**
     * There is an abrupt protocol message during parsing.
     *
     * @return InvalidMessageException
     */
    public static InvalidMessageException truncatedMessage() {
        // Thrown when a read or skip would go past the end of the data or past the current limit.
        return new InvalidMessageException(
                "While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }
}
