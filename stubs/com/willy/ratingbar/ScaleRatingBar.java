// Local stand-in for the ScaleRatingBar library (not served by any registry here): the platform
// RatingBar with five stars in whole steps, without the library's scale animation; getRating() is
// what the user picked.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {
    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed here whatever the layout sets, unlike the library, which reads these from XML
        // attributes.
        setNumStars(5);
        setStepSize(1f);
    }
}
