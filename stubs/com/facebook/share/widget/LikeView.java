// Stand-in for Facebook's SDK class LikeView: an empty view, since no page can be liked without Facebook.
package com.facebook.share.widget;

import android.content.Context;
import android.view.View;

/**
 * Unlike the SDK's LikeView, which shows a like button, this stub draws nothing; setters only
 * store values.
 */
public class LikeView extends View {

    public enum Style {
        BUTTON
    }

    public enum ObjectType {
        PAGE
    }

    public enum HorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    private Style likeViewStyle;
    private String objectId;
    private ObjectType objectType;
    private HorizontalAlignment horizontalAlignment;

    public LikeView(Context context) {
        super(context);
    }

    public void setLikeViewStyle(Style likeViewStyle) {
        this.likeViewStyle = likeViewStyle;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }
}
