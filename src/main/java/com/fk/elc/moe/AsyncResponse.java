/*
 * Callback through which each task hands its single result string back.
 */
package com.fk.elc.moe;

public interface AsyncResponse {
    void processFinish(String output);
}
