/*
 * Supplies one result to WebAsyncTask, or throws an ErrorCodeException carrying a code.
 */
package com.veltetro.istar.service.web;

import com.veltetro.istar.exception.ErrorCodeException;

public interface WebCallable {
    public Object getResult() throws ErrorCodeException;
}
