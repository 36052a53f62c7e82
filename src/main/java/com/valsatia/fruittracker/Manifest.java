/*
 * Declares the custom C2D_MESSAGE permission name as a nested constant.
 */
package com.valsatia.fruittracker;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.valsatia.appletracker.permission.C2D_MESSAGE";
    }
}
