/*
 * Holds a single constant debug switch, set to true.
 */
package cn.briveto.fun.base;

public class SystemConfig {
    /**
     * 调试设置
     */
    public static final boolean IS_DEBUG = true;
}
