/*
 * Category entry with a name, a list page URL and an image URI, filled by Gson either from the
 * online parameters or from the defaults that RemoteConfig.getBookCategories builds.
 */
package com.melsabex.app.hearfun.domain.books;

import com.google.gson.annotations.Expose;
import com.melsabex.assistant.dadapter.base.AdapterItem;

public class Category extends AdapterItem {
    @Expose
    private String name;
    /** The category's book list page. */
    @Expose
    private String url;
    @Expose
    private String imgUri;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUri() {
        return imgUri;
    }
}
