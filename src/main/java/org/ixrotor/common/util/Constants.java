/*
 * Holds one global debug switch, false until code sets it.
 */
package org.ixrotor.common.util;

public class Constants {

    public static boolean DEBUG = false;
}
