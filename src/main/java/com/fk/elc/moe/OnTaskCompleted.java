/*
 * Callback that passes a finished task's string result to its listener through processFinish.
 */
package com.fk.elc.moe;

public interface OnTaskCompleted {
    void processFinish(String output);
}
