package cz.prineno.lib.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A simple integer number picker.
 * 
 * <P>
 * A widget that allows selecting a number by typing it or using the up & down arrow buttons. The range is 0&mdash;100.
 */
public class SimpleNumberPicker extends LinearLayout {

  /**
   * {@inheritDoc}
   * 
   * @see android.view.View#View
   */
  public SimpleNumberPicker(Context context) {
    super(context);
    initialize();
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.view.View#View
   */
  public SimpleNumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.view.View#View
   */
  public SimpleNumberPicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  /** The increment button. */
  private ImageButton plus;
  /** The decrement button. */
  private ImageButton minus;
  /** EditText with the number value. */
  private EditText editText;

  /**
   * Initialize the controller.
   */
  private void initialize() {
    setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    // Children stack top to bottom in addView order: plus, text field, minus.
    setOrientation(VERTICAL);
    plus = new ImageButton(getContext());
    plus.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    plus.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
    plus.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Increment wraps around. An empty or unparsable field, or a value at or above maxValue,
        // becomes 0, e.g. 100 becomes 0.
        Integer value = getValue();
        if ((value == null) || (value >= maxValue)) {
          setValue(0);
        } else {
          setValue(value + 1);
        }
      }
    });
    addView(plus);
    editText = new EditText(getContext());
    editText.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    editText.setGravity(Gravity.CENTER);
    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    editText.setSelectAllOnFocus(true);
    addView(editText);
    // editText must already exist here. The field shows 0 until the caller sets another value.
    setValue(0);
    minus = new ImageButton(getContext());
    minus.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    minus.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
    minus.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // At or below minValue, or with invalid text, the value resets to 0 instead of going
        // lower.
        Integer value = getValue();
        if ((value == null) || (value <= minValue)) {
          setValue(0);
        } else {
          setValue(value - 1);
        }
      }
    });
    addView(minus);
  }

  /**
   * The minimal number.
   */
  private int minValue = 0;

  /**
   * The maximal number.
   */
  private int maxValue = 100;

  /**
   * Get current value of the widget.
   * 
   * @return the current value of the widget or {@code null} if the widget does not contain a valid number
   */
  public Integer getValue() {
    Integer result;
    try {
      // Typed text is not range-checked, so a value such as 250 is returned as it is. Text too
      // long for an int gives null.
      result = Integer.valueOf(editText.getText().toString());
    } catch (NumberFormatException e) {
      result = null;
    }
    return result;
  }

  /**
   * Set current value of the widget.
   * 
   * @param value
   *          next value of the widget
   */
  public void setValue(int value) {
    // No range check is done here; any int is shown.
    editText.setText(Integer.toString(value));
  }

}
