package org.ixrotor.common.util;

public class IdUtil {

    /**
     * The row id of a name: the same name always gives the same id.
     */
    public static String toId(String name) {
        return HashUtil.hash(name);
    }
}
