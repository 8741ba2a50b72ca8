/*
 * Declares permission name strings as constants in a nested permission class, one per custom
 * permission, for code that checks or requests these permissions by name.
 */
package com.sf.fkyx;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String KW_SDK_BROADCAST="com.sf.mouse.and.permission.KW_SDK_BROADCAST";
        public static final java.lang.String MESSAGE="com.sf.mouse.and.push.permission.MESSAGE";
        public static final java.lang.String C2D_MESSAGE="com.sf.mouse.and.permission.C2D_MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE="com.sf.mouse.and.permission.MIPUSH_RECEIVE";
    }
}
