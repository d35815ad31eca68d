package tv.velbedex.player.android.internal.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;

/**
 * Responsible for layout of dynamically downloaded preview logos, eg 1.png of velbedex logo, and custom ones.
 * <p>
 * This class takes ImageView children added to the layout, and ImageView instances can call lifecycle methods on this
 * class to align and stretch themselves inside the parent. This is useful because we don't know logos' sizes until
 * they're downloaded and put in ImageViews.
 * <p>
 * This way, ImageView instances can lay themselves out without knowing who they are.
 */
public class LogoLayout extends RelativeLayout implements ViewGroup.OnHierarchyChangeListener {

	private static final Logger logger = LoggerFactory.getLogger(LogoLayout.class);

	/**
	 * The map is keyed by child view id and keeps insertion order. A child with a repeated id
	 * replaces the earlier entry.
	 */
	private LinkedHashMap<Integer, Logo> logos = new LinkedHashMap<Integer, Logo>();


	public LogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In edit mode no children are registered, so every id lookup finds nothing.
		if (!isInEditMode()) {
			setOnHierarchyChangeListener(this);
		}
	}


	public void toggleLogo(int id, boolean visible) {
		logger.debug("{}, {}", id, visible);
		// The id must belong to a child already added; otherwise the lookup returns null and this
		// throws.
		logos.get(id).image.setVisibility(visible ? View.VISIBLE : View.GONE);
		applyChanges();
	}


	public void alignLogo(int id, int horizontalAlign, int verticalAlign, int margin) {
		logger.debug("{}, {}, {}, {}", id, horizontalAlign, verticalAlign, margin);

		checkAlignArguments(horizontalAlign, verticalAlign, margin);

		final Logo logo = logos.get(id);
		// START and END are resolved here from the current layout direction. A later direction
		// change is not reflected until the logo is aligned again.
		logo.horizontalAlign = getDerivedHorizontalAlign(horizontalAlign);
		logo.verticalAlign = verticalAlign;
		logo.margin = margin;
		applyChanges();
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void checkAlignArguments(int horizontalAlign, int verticalAlign, int margin) {
		// ALIGN_PARENT_START and ALIGN_PARENT_END are accepted only on API 17 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// watch out, some values only supported >= Jelly bean MR1
			Preconditions.checkArgument(horizontalAlign == ALIGN_PARENT_LEFT || horizontalAlign == CENTER_HORIZONTAL
					|| horizontalAlign == ALIGN_PARENT_RIGHT || horizontalAlign == ALIGN_PARENT_START
					|| horizontalAlign == ALIGN_PARENT_END);
		} else {
			Preconditions.checkArgument(horizontalAlign == ALIGN_PARENT_LEFT || horizontalAlign == CENTER_HORIZONTAL
					|| horizontalAlign == ALIGN_PARENT_RIGHT);
		}
		Preconditions.checkArgument(verticalAlign == ALIGN_PARENT_TOP || verticalAlign == CENTER_VERTICAL
				|| verticalAlign == ALIGN_PARENT_BOTTOM);
		Preconditions.checkArgument(margin >= 0);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private int getDerivedHorizontalAlign(int horizontalAlign) {
		// we emulate ALIGN_PARENT_START/ALIGN_PARENT_END based on context layout direction

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			boolean isRtl = getContext()
					.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
			switch (horizontalAlign) {
				case ALIGN_PARENT_START:
					return isRtl ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT;
				case ALIGN_PARENT_END:
					return isRtl ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT;
				default:
					break;
			}
		}

		return horizontalAlign;
	}


	/**
	 * Sets the image associated with a given logo view, from this layout's point of view.
	 * Note that this image has to be of the same aspect ratio as the layout for correct display.
	 * @param layoutId layout ID to identify logo
	 * @param image    image to paint for logo
	 */
	public void setLogoImage(int layoutId, Bitmap image) {
		logger.debug("{}", layoutId);
		Preconditions.checkNotNull(image);
		Logo logo = logos.get(layoutId);
		logo.image.setImageBitmap(image);
		// The raw bitmap size is stored; updateLayout derives the scaled size from it.
		logo.width = image.getWidth();
		logo.height = image.getHeight();
		applyChanges();
	}


	private void applyChanges() {
		// Before the first measure this uses 0x0; onSizeChanged recomputes with the real size.
		updateLayout(getMeasuredWidth(), getMeasuredHeight());
		requestLayout();
	}


	public void setOnLogoClickListener(final int layoutId, OnClickListener onClickListener) {
		logger.debug("{}", layoutId);
		logos.get(layoutId).image.setOnClickListener(onClickListener);
	}


	@Override
	public void onChildViewAdded(View parent, View child) {
		logger.debug("{}, {}", parent, child);
		Preconditions.checkArgument(parent == this);
		// Every child must be an ImageView, since each one is tracked as a Logo.
		Preconditions.checkArgument(child instanceof ImageView);
		final ImageView image = (ImageView) child;
		final Logo logo = new Logo(image);
		logos.put(child.getId(), logo);

		// A drawable set in XML gives the initial size; otherwise the size stays 0x0 until
		// setLogoImage.
		if (image.getDrawable() != null) {
			logo.width = image.getDrawable().getIntrinsicWidth();
			logo.height = image.getDrawable().getIntrinsicHeight();
		}
	}


	@Override
	public void onChildViewRemoved(View parent, View child) {
		logger.debug("{}, {}", parent, child);
		if (parent == this) {
			logos.remove(child.getId());
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		logger.debug("{}, {}, {}, {}", w, h, oldw, oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout(w, h);
	}


	private void updateLayout(int currentWidth, int currentHeight) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		// The design size is the display's longer side by its shorter side. Example: a 1080x1920
		// display and a 960x540 view give width and height ratios of 0.5 and factor
		// sqrt(518400/2073600) = 0.5. A 100x50 logo with margin 32 then becomes 50x25 with 16 px
		// margins.
		boolean isPortrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
		int designTimeWidth = isPortrait ? displayMetrics.heightPixels : displayMetrics.widthPixels;
		int designTimeHeight = isPortrait ? displayMetrics.widthPixels : displayMetrics.heightPixels;
		float widthRatio = currentWidth / (float) designTimeWidth;
		float heightRatio = currentHeight / (float) designTimeHeight;

		// Watch out, for the square root operator: since area is multidimensional quantity, we need to take its
		// square root to get a factor we can apply to width/height in the design time.
		float factor = (float) Math.sqrt((currentWidth * currentHeight) / (float) (displayMetrics.widthPixels *
				displayMetrics.heightPixels));

		for (Logo logo : logos.values()) {
			logo.scaledWidth = (int) (logo.width * factor);
			logo.scaledHeight = (int) (logo.height * factor);
			logo.scaledHorizontalMargin = (int) (logo.margin * widthRatio);
			logo.scaledVerticalMargin = (int) (logo.margin * heightRatio);
			logo.left = calculateHorizontalLogoOffset(logo, currentWidth);
			logo.top = calculateVerticalLogoOffset(logo, currentHeight);
		}
	}


	/**
	 * Unknown alignments fall back to right and top.
	 */
	private int calculateHorizontalLogoOffset(Logo logo, int currentWidth) {
		switch (logo.horizontalAlign) {
			case ALIGN_PARENT_LEFT:
				return logo.scaledHorizontalMargin;
			case CENTER_HORIZONTAL:
				return (currentWidth - logo.scaledWidth) / 2;
			case ALIGN_PARENT_RIGHT:
			default:
				return currentWidth - logo.scaledHorizontalMargin - logo.scaledWidth;
		}
	}


	private int calculateVerticalLogoOffset(Logo logo, int currentHeight) {
		switch (logo.verticalAlign) {
			case ALIGN_PARENT_BOTTOM:
				return currentHeight - logo.scaledVerticalMargin - logo.scaledHeight;
			case CENTER_VERTICAL:
				return (currentHeight - logo.scaledHeight) / 2;
			case ALIGN_PARENT_TOP:
			default:
				return logo.scaledVerticalMargin;
		}
	}


	/**
	 * Children are placed only from the precomputed offsets; RelativeLayout's own rules are
	 * bypassed. GONE logos are skipped.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (Logo logo : logos.values()) {
			if (logo.image.getVisibility() == View.GONE) {
				continue;
			}

			// A child is placed in this layout's own coordinates.
			int pl = logo.left;
			int pt = logo.top;
			int pr = pl + logo.scaledWidth;
			int pb = pt + logo.scaledHeight;
			logo.image.layout(pl, pt, pr, pb);
		}
	}


	/**
	 * Simple container for all logo layout-related information.
	 */
	static class Logo {
		final ImageView image;
		int left;
		int top;
		int width;
		int height;
		int scaledWidth;
		int scaledHeight;
		int scaledHorizontalMargin;
		int scaledVerticalMargin;
		int margin;
		int horizontalAlign;
		int verticalAlign;


		Logo(ImageView image) {
			this.image = image;
		}
	}
}
