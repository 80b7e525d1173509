package com.jalrenor.bh.acl.error.base;

import lombok.Getter;

/**
 * Stand-in for the com.jalrenor.bh.acl library's base error: a checked exception that carries the
 * HTTP status to answer.
 */
@Getter
public class BundleException extends Exception {
    private final int status;

    public BundleException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }
}
