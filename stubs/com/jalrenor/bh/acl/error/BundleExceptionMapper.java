package com.jalrenor.bh.acl.error;

import com.jalrenor.bh.acl.error.base.BundleException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Stand-in for the com.jalrenor.bh.acl library's error mapping: a thrown BundleException answers
 * its status, with its message as a plain-text body.
 */
public class BundleExceptionMapper implements ExceptionMapper<BundleException> {
    @Override
    public Response toResponse(BundleException exception) {
        return Response.status(exception.getStatus()).type(MediaType.TEXT_PLAIN).entity(exception.getMessage()).build();
    }
}
