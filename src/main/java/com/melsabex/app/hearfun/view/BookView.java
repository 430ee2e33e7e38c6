/*
 * Builds a vertical card with a cover image on top and a one-line name below it. The cover takes
 * all the height the name row leaves, and a name that is too long ends in an ellipsis. Loading the
 * cover is handed to ImageHelper. The name text and its visibility are set from outside.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.support.ImageHelper;
import com.mfday.but.persist.hearfun.R;

/**
 * A book cover with the book's name under it.
 */
public class BookView extends LinearLayout {

    private final ImageView bookImgIv;
    private final TextView bookInfoTv;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bookImgIv = new ImageView(context);
        bookImgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The default drawable stays until loadImage or a holder of getBookImgIv sets another
        // image.
        bookImgIv.setImageResource(R.drawable.ic_def_bookview);
        // The cover takes the pressed and selected state of the whole card, so a state-list
        // drawable on it follows taps anywhere on the card.
        bookImgIv.setDuplicateParentStateEnabled(true);
        // Height 0 with weight 1 lets the cover fill whatever height the text row does not use.
        addView(bookImgIv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bookInfoTv = new TextView(context);
        bookInfoTv.setSingleLine(true);
        bookInfoTv.setEllipsize(TextUtils.TruncateAt.END);
        bookInfoTv.setGravity(Gravity.CENTER);
        bookInfoTv.setTextColor(Color.DKGRAY);
        bookInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(bookInfoTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the cover from imageUrl, or else from the cached image of bookUrl.
     */
    public void loadImage(String loaderTag, String imageUrl, String bookUrl, boolean resize) {
        ImageHelper.display(loaderTag, bookImgIv, imageUrl, bookUrl, resize);
    }

    public void setBookInfo(String info) {
        bookInfoTv.setText(info);
    }

    public void setBookInfoTvVisible(int visibility) {
        bookInfoTv.setVisibility(visibility);
    }

    /**
     * Gives callers direct access to the cover view, so they can change it without going through
     * loadImage.
     */
    public ImageView getBookImgIv() {
        return bookImgIv;
    }
}
