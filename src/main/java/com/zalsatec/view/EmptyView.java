/*
 * Shows a centred placeholder layout with an image, tip text and a button, each optionally set
 * from the EmptyView styleable attributes when the view is inflated. The setters change these
 * parts later. setOnClickListener is redirected to the inner button, so a listener fires only for
 * button taps, while the clickable container still consumes taps elsewhere.
 */
package com.zalsatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlazo.zalsatec.R;

/**
 * Empty View
 */
public class EmptyView extends RelativeLayout {
	private ImageView mImageView;
	private TextView mTextView;
	private Button mButton;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated with no root and then added with WRAP_CONTENT and CENTER_IN_PARENT, so these
		// parameters replace the inner root's own layout parameters.
		View view = View.inflate(context, R.layout.empty_viewr, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(view, params);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.EmptyView);
		// The indexes 0–3 follow the attribute order declared in R.styleable.EmptyView: drawable,
		// text, button text, boolean.
		Drawable drawable = typedArray.getDrawable(0);
		CharSequence text = typedArray.getText(1);
		CharSequence buttonText = typedArray.getText(2);
		// When this attribute is true, the button is hidden further down; the default false leaves
		// the layout's own visibility.
		boolean button = typedArray.getBoolean(3, false);
		typedArray.recycle();

		mImageView = (ImageView) findViewById(R.id.imageView);
		mTextView = (TextView) findViewById(R.id.textView);
		mButton = (Button) findViewById(R.id.button);

		if (drawable != null) {
			mImageView.setImageDrawable(drawable);
		}

		if (!TextUtils.isEmpty(text)) {
			mTextView.setText(text);
		}

		if (!TextUtils.isEmpty(buttonText)) {
			mButton.setText(buttonText);
		}

		if (button) {
			mButton.setVisibility(GONE);
		}

		// Makes the container consume taps so they do not reach views underneath it.
		setClickable(true);
	}

	/**
	 * Set Tips Text.
	 */
	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	/**
	 * Set Drawble.
	 */
	public void setDrawable(int resid) {
		mImageView.setImageResource(resid);
	}

	/**
	 * Set Button Text.
	 */
	public void setButtonText(CharSequence text) {
		mButton.setText(text);
	}

	/**
	 * Set Button Visibility
	 */
	public void setButtonEnable(boolean show) {
		if (show) {
			mButton.setVisibility(VISIBLE);
		} else {
			mButton.setVisibility(GONE);
		}
	}

	/**
	 * Returns true only for VISIBLE; INVISIBLE also reads as false.
	 */
	public boolean getButtonEnability() {
		return mButton.getVisibility() == VISIBLE;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}
}
