/*
 * Extends Error, so catch (Exception) blocks never catch it.
 */
package com.talvabex.error;

public class AppError extends Error {
    public AppError(String detailMessage) {
        super(detailMessage);
    }
}
