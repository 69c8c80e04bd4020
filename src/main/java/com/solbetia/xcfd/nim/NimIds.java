/*
 * Holds eight ids as strings in one shared static array.
 */
package com.solbetia.xcfd.nim;

public class NimIds {

    public static String[] ids = {
    "84393",
    "112442",
    "84723",
    "114591",
    "115098",
    "84922",
    "92800",
    "88559"
             };



}
