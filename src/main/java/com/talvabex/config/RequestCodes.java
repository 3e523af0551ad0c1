/*
 * Integer request codes; codeThree shares 112 with AppUtils.requestCode.
 */
package com.talvabex.config;

public class RequestCodes {
    public static int codeOne = 111;
    public static int codeTwo = 222;
    public static int codeThree = 112;
    public static int codeFour = 101;

}
