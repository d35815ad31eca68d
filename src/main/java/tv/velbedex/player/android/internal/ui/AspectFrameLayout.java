package tv.velbedex.player.android.internal.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.velbedex.player.R;

/**
 * A FrameLayout that tries to keep its contents at an aspect ratio. This widget is used to wrap the video player into.
 * Currently the AspectFrameLayout modifies only its own dimension, so if needed, the widget layout has to be prepared
 * accordingly.
 */
public class AspectFrameLayout extends FrameLayout {

	private static final Logger logger = LoggerFactory.getLogger(AspectFrameLayout.class);
	/**
	 * A value of 0 or below means no aspect ratio; onMeasure applies only values above 0, so
	 * setAspectRatio(0) behaves like reset().
	 */
	private double mTargetAspect = -1.0; // initially use default window size


	public AspectFrameLayout(Context context) {
		super(context);
		init(context, null);
	}

	public AspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AspectFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressWarnings("unused")
	public AspectFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.playersdk_AspectFrameLayout, 0, 0);
		int width = a.getInt(R.styleable.playersdk_AspectFrameLayout_playersdk_width_ratio, 1);
		int height = a.getInt(R.styleable.playersdk_AspectFrameLayout_playersdk_height_ratio, 1);
		// Applies a ratio only when at least one attribute is set; the missing one defaults to 1,
		// so width_ratio 16 alone gives 16.0.
		if (a.hasValue(R.styleable.playersdk_AspectFrameLayout_playersdk_width_ratio) ||
				a.hasValue(R.styleable.playersdk_AspectFrameLayout_playersdk_height_ratio)) {
			double aspectRatio = width / (double) height;
			setAspectRatio(aspectRatio);
		}
		// The TypedArray must be recycled after reading.
		a.recycle();
	}

	/**
	 * Sets the desired aspect ratio for this container's width and height. This value should be width / height.
	 * @param aspectRatio the desired aspect ratio.
	 */
	public void setAspectRatio(double aspectRatio) {
		if (aspectRatio < 0.0) {
			throw new IllegalArgumentException();
		}
		applyAspectRatio(aspectRatio);
	}


	/**
	 * Resets the window to use the default dimensions, as determined by the screen size, ignoring any aspect ratio
	 * preferences that were set through {@link #setAspectRatio(double)} previously.
	 */
	public void reset() {
		applyAspectRatio(-1.0);
	}


	private void applyAspectRatio(double value) {
		logger.debug("applyAspectRatio, value: {}, mTargetAspect: {}", value, mTargetAspect);
		// Setting the same value again does not trigger another layout pass.
		if (mTargetAspect != value) {
			mTargetAspect = value;
			requestLayout();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		logger.debug("onMeasure, mTargetAspect: {}, widthMeasureSpec: {}, heightMeasureSpec: {}",
				mTargetAspect,
				MeasureSpec.toString(widthMeasureSpec),
				MeasureSpec.toString(heightMeasureSpec));

		// Only one dimension shrinks and the other is kept. Example: target 16/9 = 1.778 with
		// 1000x1000 content gives a difference of 0.778, so height becomes 562. With 1000x400 the
		// difference is -0.289, so width becomes 711.
		if (mTargetAspect > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int measureWidth = getPaddingLeft() + getPaddingRight();
			int measureHeight = getPaddingTop() + getPaddingBottom();
			// The ratio applies to the content area; padding is added back when the specs are
			// rebuilt.
			width -= measureWidth;
			height -= measureHeight;

			double thisAspectRatio = width / (double) height;

			// Calculate the relative difference of the aspect ratios, so we can tell if it is so small
			// that we should just keep the original widthMeasureSpec and heightMeasureSpec.

			double difference = mTargetAspect / thisAspectRatio - 1.0;
			// Within 1% of the target, the incoming specs are passed on unchanged.
			if (Math.abs(difference) < 0.01) {
				logger.debug("onMeasure 'in the NO' mTargetAspect: {}, width: {}, height: {}", mTargetAspect, width,
						height);

			} else {
				if (difference > 0.0) {
					height = (int) (width / mTargetAspect);
				} else {
					width = (int) (height * mTargetAspect);
				}
				logger.debug("onMeasure: width: {}, height: {}, measureWidth: {}, measureHeight: {}", width, height,
						measureWidth, measureHeight);

				// EXACTLY makes the children measure to the computed size.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + measureWidth, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + measureHeight, MeasureSpec.EXACTLY);

			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
