// Stand-in for in.arjsna.passcodeview.PassCodeView (not served by the registries reached here): a small digit-entry
// view with the members the app calls. It draws a row of 4 digit slots above a 1-9 / 0 / back keypad; each key
// tapped changes the entered text and is reported to the TextChangeListener.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PassCodeView extends View {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final int DIGITS = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String passCodeText = "";
    private boolean error;
    private TextChangeListener textChangeListener;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        keyPaint.setTextSize(24 * density);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        keyPaint.setColor(Color.BLACK);
        slotPaint.setStrokeWidth(2 * density);
    }

    public String getPassCodeText() {
        return passCodeText;
    }

    /** Marks the entry as wrong; with reset the entered digits are cleared too. */
    public void setError(boolean reset) {
        error = true;
        if (reset) {
            passCodeText = "";
        }
        invalidate();
    }

    public void reset() {
        passCodeText = "";
        error = false;
        invalidate();
    }

    public void setKeyTextColor(int color) {
        keyPaint.setColor(color);
        invalidate();
    }

    public void setTypeFace(Typeface typeface) {
        keyPaint.setTypeface(typeface);
        invalidate();
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = (int) (keyPaint.getTextSize() * 2.5f);
        setMeasuredDimension(width, resolveSize(rowHeight * 5, heightMeasureSpec));
    }

    private float rowHeight() {
        return getHeight() / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float slotWidth = getWidth() / (float) (DIGITS + 2);
        slotPaint.setColor(error ? Color.RED : keyPaint.getColor());
        for (int i = 0; i < DIGITS; i++) {
            float cx = slotWidth * (i + 1.5f);
            slotPaint.setStyle(i < passCodeText.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, rowHeight / 2, rowHeight / 6, slotPaint);
        }
        float keyWidth = getWidth() / 3f;
        for (int i = 0; i < KEYS.length; i++) {
            float cx = keyWidth * (i % 3 + 0.5f);
            float cy = rowHeight * (i / 3 + 1.5f) - (keyPaint.descent() + keyPaint.ascent()) / 2;
            canvas.drawText(KEYS[i], cx, cy, keyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float rowHeight = rowHeight();
        int row = (int) (event.getY() / rowHeight) - 1;
        int column = (int) (event.getX() / (getWidth() / 3f));
        if (row < 0 || row > 3 || column < 0 || column > 2) {
            return true;
        }
        String key = KEYS[row * 3 + column];
        if (key.equals("<")) {
            if (passCodeText.length() > 0) {
                passCodeText = passCodeText.substring(0, passCodeText.length() - 1);
            }
        } else if (key.length() > 0 && passCodeText.length() < DIGITS) {
            passCodeText = passCodeText + key;
        } else {
            return true;
        }
        error = false;
        invalidate();
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(passCodeText);
        }
        return true;
    }
}
