// Local stand-in for SpinKit's SpinKitView (not served by any registry here): a plain
// indeterminate platform ProgressBar instead of the library's animated shapes.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // Unlike the library, this stub does not read SpinKit_Style or SpinKit_Color.
        super(context, attrs);
        setIndeterminate(true);
    }
}
