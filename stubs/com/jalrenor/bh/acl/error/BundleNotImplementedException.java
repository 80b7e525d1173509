package com.jalrenor.bh.acl.error;

import com.jalrenor.bh.acl.error.base.BundleException;

/**
 * Stand-in for the com.jalrenor.bh.acl library's not-implemented error: answers 501.
 */
public class BundleNotImplementedException extends BundleException {
    public BundleNotImplementedException(String message) {
        super(501, message, null);
    }
}
