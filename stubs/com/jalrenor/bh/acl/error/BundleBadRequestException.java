package com.jalrenor.bh.acl.error;

import com.jalrenor.bh.acl.error.base.BundleException;

/**
 * Stand-in for the com.jalrenor.bh.acl library's bad-request error: answers 400.
 */
public class BundleBadRequestException extends BundleException {
    public BundleBadRequestException(String message, Throwable cause) {
        super(400, message, cause);
    }
}
