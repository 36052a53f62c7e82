/*
 * Single no-argument callback, invoked through execute().
 */
package com.valsatia.fruittracker.utils;

public interface ExecutePageChange {
    void execute();
}
