/*
 * A single shared int constant, 4, named for use as an initial size.
 */
package kd.wtc.wtte.common.constants;

/**
 * 异常记录常量
 */
public class ExRecordConstants {

    public static final int NUMBER_OF_INITSIZE_FOUR = 4;
}
