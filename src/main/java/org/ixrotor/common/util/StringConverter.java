package org.ixrotor.common.util;

import java.text.DecimalFormat;

public class StringConverter {

    /**
     * The byte count in megabytes, with at most two decimals: 0M, 1.29M.
     */
    public static String convert(long bytes) {
        return new DecimalFormat("0.##").format(bytes / 1048576.0) + "M";
    }
}
