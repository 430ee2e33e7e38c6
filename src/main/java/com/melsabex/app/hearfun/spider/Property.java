package com.melsabex.app.hearfun.spider;

import com.google.gson.annotations.Expose;

/**
 * One extraction rule of the spider property file. The format decides the value's shape:
 * none is a string, "{a,b}" an object, "N[{a,b}]" an array of objects and "N[a,b]" an array of values.
 */
public class Property {

    @Expose
    public String name;
    @Expose
    public String format;
    @Expose
    public String limitStart;
    @Expose
    public String limitEnd;
    @Expose
    public String startTag;
    @Expose
    public String endTag;
    @Expose
    public String direction;

    // filled by SpiderClient.getFormatType
    String[] subPropertyArr;
    int subPropertyType;
    int subPropertyArrCount;
}
