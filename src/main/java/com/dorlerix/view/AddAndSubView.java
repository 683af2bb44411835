/*
 * A horizontal number stepper: a minus button, a numeric EditText and a plus button, each in its
 * own sub-layout inside one row. Every constructor sets num, min 0 and max 99, then runs
 * control(), which builds the views in a fixed order. Clicks and programmatic changes all end as
 * text in the EditText. Its TextWatcher clamps that text to [minValue, maxValue], enables or
 * disables the buttons and notifies OnNumChangeListener. getNum reads the text, while the click
 * handler steps the num field.
 */
package com.dorlerix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlerix.util.StringUtil;

/**
 * 数字加减
 */
public class AddAndSubView extends LinearLayout {

	Context context;
	LinearLayout mainLinearLayout;
	LinearLayout leftLinearLayout;
	LinearLayout centerLinearLayout;
	LinearLayout rightLinearLayout;
	Button addButton;
	Button subButton;
	EditText editText;

	/**
	 * The value the buttons step from; the text watcher sets it whenever the text holds an
	 * in-range number.
	 */
	int num;			// 当前的值
	int minValue;		// 最小值
	int maxValue; 		// 最大值
	// 定义加减的监听事件
    OnNumChangeListener onNumChangeListener;

	// 定义EditText的长度
	int editTextLayoutWidth;
	/**
	 * initTextWithHeight sets all six size fields to -1, which setTextWidthHeight treats as unset.
	 */
	int editTextLayoutHeight;
	int editTextMinimumWidth;
	int editTextMinimumHeight;
	int editTextHeight;
	int editTextMinHeight;
	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public AddAndSubView(Context context) {
		super(context);
		this.context = context;
		num = 0;
		minValue = 0;
		maxValue = 99;
		// control() runs after the fields are set, so initialise() shows the starting num.
		control();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param num
	 *            初始值
	 */
	public AddAndSubView(Context context, int num) {
		super(context);
		this.context = context;
		this.num = num;
		minValue = 0;
		maxValue = 99;
		control();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param attrs
	 */
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		num = 0;
		minValue = 0;
		maxValue = 99;
		control();
	}

	/**
	 * initialise must run before layout and insertion, which use the created views. Listeners are
	 * attached last, so the initial setText in initialise does not reach the text watcher.
	 */
	private void control() {
		initTextWithHeight();
		initialise();
		setViewsLayoutParm();
		insertView();
		setViewListener();
	}

	/**
	 * 设置最小值
	 * @param minValue  最小值
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
        // The new text passes through the watcher, which sets num to minValue, disables minus and
        // notifies the listener.
        editText.setText(String.valueOf(minValue));
    }

    /**
     * 设置最大值
     * @param maxValue 最大值
     */
    public void setMaxValue(int maxValue) {
        // The current text is not re-checked; the new limit takes effect at the next text change.
        this.maxValue = maxValue;
    }

	/**
	 * EditText的字体颜色
	 *
	 * @param color 字体颜色
	 */
	public void setTextColor(int color) {
		this.editText.setTextColor(color);
	}

	private void initTextWithHeight() {
		editTextLayoutWidth = -1;
		editTextLayoutHeight = -1;
		editTextMinimumWidth = -1;
		editTextMinimumHeight = -1;
		editTextMinHeight = -1;
		editTextHeight = -1;
	}

	private void initialise() {
		mainLinearLayout = new LinearLayout(context);
		leftLinearLayout = new LinearLayout(context);
		centerLinearLayout = new LinearLayout(context);
		rightLinearLayout = new LinearLayout(context);
		addButton = new Button(context);
		subButton = new Button(context);
		editText = new EditText(context);

		addButton.setText("+");
		addButton.setTextSize(18);
		subButton.setText("-");
		subButton.setTextSize(18);

		// The tags, not the button labels, are what the click listener compares to pick a
		// direction.
		addButton.setTag("+");
		subButton.setTag("-");

		editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		editText.setText(String.valueOf(num));
	}

	/**
	 * EditText背景颜色
	 *
	 * @param color
	 *            背景颜色
	 */
	public void setEditTextBackground(int color) {
		this.editText.setBackgroundColor(color);
	}

	private void setViewsLayoutParm() {
		// 布局参数
		LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addButton.setLayoutParams(viewLayoutParams);
		subButton.setLayoutParams(viewLayoutParams);
		editText.setLayoutParams(viewLayoutParams);
		editText.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
		// Must run after the EditText has LinearLayout params, because setTextWidthHeight casts
		// them.
		setTextWidthHeight();
		// Each step copies the previous params. The center keeps wrap width with centered gravity,
		// the left and right get match width with weight 2, and the main row gets weight 1.
		viewLayoutParams = new LayoutParams(viewLayoutParams);
		viewLayoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL;
		centerLinearLayout.setLayoutParams(viewLayoutParams);
		centerLinearLayout.setGravity(android.view.Gravity.CENTER);
		centerLinearLayout.setFocusable(true);
		centerLinearLayout.setFocusableInTouchMode(true);
		centerLinearLayout.setGravity(android.view.Gravity.CENTER);
		viewLayoutParams = new LayoutParams(viewLayoutParams);
		viewLayoutParams.width = LayoutParams.MATCH_PARENT;
		viewLayoutParams.weight = 2;
		leftLinearLayout.setLayoutParams(viewLayoutParams);
		rightLinearLayout.setLayoutParams(viewLayoutParams);

		viewLayoutParams = new LayoutParams(viewLayoutParams);
		viewLayoutParams.width = LayoutParams.MATCH_PARENT;
		viewLayoutParams.weight = 1;
		mainLinearLayout.setLayoutParams(viewLayoutParams);
		mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL); // 水平

		// Not focusable, so the text changes only through the buttons, setNum or setMinValue.
		editText.setFocusable(false);
		editText.setPadding(0, 2, 0, 0);
		// Alpha 0 hides the backgrounds while keeping them, and their padding, in place.
		editText.getBackground().setAlpha(0);
		addButton.getBackground().setAlpha(0);
		subButton.getBackground().setAlpha(0);
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * With every size at -1, only this default takes effect: an 80 dp minimum width for the
	 * EditText and its container.
	 */
	private void setTextWidthHeight() {
		if (editTextMinimumWidth < 0)
			editTextMinimumWidth = 80;
		editText.setMinimumWidth(dip2px(context, editTextMinimumWidth));
		centerLinearLayout.setMinimumWidth(dip2px(context, editTextMinimumWidth));
		if (editTextHeight > 0) {
			// A larger minimum height raises the fixed height before it is converted to pixels.
			if (editTextMinHeight >= 0 && editTextMinHeight > editTextHeight)
				editTextHeight = editTextMinHeight;
			editText.setHeight(dip2px(context, editTextHeight));
		}
		if (editTextLayoutHeight > 0) {
			if (editTextMinimumHeight > 0 && editTextMinimumHeight > editTextLayoutHeight)
				editTextLayoutHeight = editTextMinimumHeight;
			// The same params object is then given to the center layout, so both get the new
			// height.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
			layoutParams.height = dip2px(context, editTextLayoutHeight);
			editText.setLayoutParams(layoutParams);
			centerLinearLayout.setLayoutParams(layoutParams);
		}
		if (editTextLayoutWidth > 0) {
			if (editTextMinimumWidth > 0 && editTextMinimumWidth > editTextLayoutWidth) {
				editTextLayoutWidth = editTextMinimumWidth;
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
			layoutParams.width = dip2px(context, editTextLayoutWidth);
			editText.setLayoutParams(layoutParams);
			editText.setGravity(android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.CENTER_VERTICAL);
			centerLinearLayout.setLayoutParams(layoutParams);
		}
	}

	private void insertView() {
		// Minus sits on the left, the number in the center and plus on the right.
		mainLinearLayout.addView(leftLinearLayout, 0);
		mainLinearLayout.addView(centerLinearLayout, 1);
		mainLinearLayout.addView(rightLinearLayout, 2);

		leftLinearLayout.addView(subButton);
		centerLinearLayout.addView(editText);
		rightLinearLayout.addView(addButton);
		addView(mainLinearLayout);
	}

	/**
	 * 设置当前值
	 *
	 * @param num
	 */
	public void setNum(int num) {
		this.num = num;
		editText.setText(String.valueOf(num));
	}

	/**
	 * 当前值
	 *
	 * @return
	 */
	public int getNum() {
		// Parses the displayed text instead of returning the num field.
		return editText.getText().toString() != null ? Integer.parseInt(editText.getText().toString()) : 0;
	}

	/**
	 * 为控件设置监听事件
	 *
	 * @param onNumChangeListener
	 *            监听事件
	 */
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	// 为view设置监听事件
	private void setViewListener() {
		addButton.setOnClickListener(new OnButtonClickListener());
		subButton.setOnClickListener(new OnButtonClickListener());
		editText.addTextChangedListener(new OnTextChangeListener());
	}

	//按钮监听器
	class OnButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String numString = editText.getText().toString();
			// Empty text resets to minValue; that setText goes through the watcher, which does the
			// notifying.
			if (numString == null || numString.equals("")) {
				num = minValue;
				editText.setText(String.valueOf(minValue));
				return;
			}
			if (v.getTag().equals("+")) {
				num++;
				// Only the lower bound is checked here; the watcher clamps anything above
				// maxValue. With min 5 and num 2, the step gives 3, which is reverted, and 5 is
				// shown.
				if (num < minValue) {
					num--;
					editText.setText(String.valueOf(minValue));
				} else {
					// This setText also runs the watcher, which notifies the listener with the
					// same value as the direct call below.
					editText.setText(String.valueOf(num));
					// 为控件设置监听事件
					if (onNumChangeListener != null)
						onNumChangeListener.onNumChange(AddAndSubView.this, num);
				}
			} else if (v.getTag().equals("-")) {
				// Decrement, then undo if below the minimum: with min 0 and num 0, the step gives
				// -1, num returns to 0 and "0" is shown.
				if (--num < minValue) {
					num++;
					editText.setText(String.valueOf(minValue));
				} else {
					editText.setText(String.valueOf(num));
					// 为控件设置监听事件
					if (onNumChangeListener != null)
						onNumChangeListener.onNumChange(AddAndSubView.this, num);
				}
			}
		}
	}

	//文本框监听器
	class OnTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String numString = s.toString();
			// The setText re-enters this method with non-empty text, which notifies once; the call
			// below then notifies again with minValue.
			if (StringUtil.isNullOrEmpty(numString)) {
				num = minValue;
				editText.setText(String.valueOf(num));
				// 为控件设置监听事件
				if (onNumChangeListener != null){
					onNumChangeListener.onNumChange(AddAndSubView.this, num);
				}
			} else {
				int numInt = Integer.parseInt(numString);
				// At or below the minimum, minus is disabled; at or above the maximum, plus is
				// disabled. With range 0–99, a value of 99 leaves only minus enabled.
				if (numInt <=minValue) {
					subButton.setEnabled(false);
                    addButton.setEnabled(true);
				}else if(numInt >= maxValue){
					subButton.setEnabled(true);
                    addButton.setEnabled(false);
				}else{
					subButton.setEnabled(true);
                    addButton.setEnabled(true);
				}

				// Out-of-range text is replaced by the nearest bound. The nested watcher call then
				// sets num and notifies: with max 99, "150" becomes "99" and num becomes 99.
				if (numInt < minValue) {
					numInt =minValue;
					editText.setText(String.valueOf(minValue));
				} else if (numInt > maxValue) {
					numInt =maxValue;
					editText.setText(String.valueOf(maxValue));
				} else {
					// 设置光标位置
					int endPosition = editText.getText().toString().length();
					// Keeps the cursor after the last digit once the value is accepted.
					editText.setSelection(endPosition);
					num = numInt;
					// 为控件设置监听事件
					if (onNumChangeListener != null)
						onNumChangeListener.onNumChange(AddAndSubView.this,
								num);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	// 定义一个数字加减的监听事件
	public interface OnNumChangeListener {
		// 数值变化时回调
		void onNumChange(View view, int num);
	}
}
