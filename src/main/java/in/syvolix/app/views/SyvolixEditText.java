package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SyvolixEditText extends EditText {
  public SyvolixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public SyvolixEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SyvolixEditText(Context context) {
    super(context);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // Pass the back key on to the view instead of letting the IME consume it
      dispatchKeyEvent(event);
      return false;
    }
    return super.onKeyPreIme(keyCode, event);
  }
}
