/*
 * A WebView subclass with only the XML-inflation constructor, which passes context and attributes
 * on to WebView.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SyvolixWebView extends WebView {

    public SyvolixWebView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

}
