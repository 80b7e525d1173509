package com.jalrenor.bh.acl.error.factory;

import com.jalrenor.bh.acl.error.BundleBadRequestException;
import com.jalrenor.bh.acl.error.BundleNotImplementedException;
import com.jalrenor.bh.acl.error.base.BundleException;

import lombok.experimental.UtilityClass;

/**
 * Stand-in for the com.jalrenor.bh.acl library's error factory, with the forms this service calls.
 */
@UtilityClass
public class BundleExceptionFactory {
    public static BundleBadRequestException buildBadRequestException(Throwable cause, String message) {
        return new BundleBadRequestException(message, cause);
    }

    public static BundleBadRequestException buildBadRequestException(String format, Object... args) {
        return new BundleBadRequestException(String.format(format, args), null);
    }

    public static BundleException buildInternalServerException(Throwable cause, String message) {
        return new BundleException(500, message, cause);
    }

    public static BundleNotImplementedException buildNotImplementedException(String format, Object... args) {
        return new BundleNotImplementedException(String.format(format, args));
    }

    public static BundleException buildNotFoundException(String format, Object... args) {
        return new BundleException(404, String.format(format, args), null);
    }

    public static BundleException buildConflictException(String format, Object... args) {
        return new BundleException(409, String.format(format, args), null);
    }
}
