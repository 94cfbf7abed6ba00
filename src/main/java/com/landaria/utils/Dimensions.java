package com.landaria.utils;

/**
 * Helper class for containing the margins, paddings and sizes of a view or
 * object.
 * 
 * When the member fields are not set (ie they have their initial value) they
 * are by default retrieved from a calling method, if a member was changed with
 * the fluid interface, then the defaults will be overriden by the remembered
 * values and the updated values will be returned.
 */
public class Dimensions {

	/**
	 * This is an arbitrary unlikely value used as the sentinel. A caller that passes exactly this
	 * number is treated as having set nothing.
	 */
	private int DEFAULT = -351135135;

	private int leftMargin = DEFAULT;
	private int topMargin = DEFAULT;
	private int rightMargin = DEFAULT;
	private int bottomMargin = DEFAULT;

	private int width = DEFAULT;
	private int height = DEFAULT;

	private int leftPadding = DEFAULT;
	private int topPadding = DEFAULT;
	private int rightPadding = DEFAULT;
	private int bottomPadding = DEFAULT;

	/**
	 * Setters return this, so calls can be chained, for example new
	 * Dimensions().bottomPadding(0).width(10).
	 */
	public Dimensions leftMargin(int left) {
		leftMargin = left;
		return this;
	}

	public Dimensions rightMargin(int right) {
		rightMargin = right;
		return this;
	}

	public Dimensions topMargin(int top) {
		topMargin = top;
		return this;
	}

	public Dimensions bottomMargin(int bottom) {
		bottomMargin = bottom;
		return this;
	}

	public Dimensions horizontalMargins(int margin) {
		leftMargin = margin;
		rightMargin = margin;
		return this;
	}

	public Dimensions verticalMargins(int margin) {
		topMargin = margin;
		bottomMargin = margin;
		return this;
	}

	public Dimensions margins(int margin) {
		leftMargin = margin;
		topMargin = margin;
		rightMargin = margin;
		bottomMargin = margin;
		return this;
	}

	public Dimensions leftPadding(int left) {
		leftPadding = left;
		return this;
	}

	public Dimensions rightPadding(int right) {
		rightPadding = right;
		return this;
	}

	public Dimensions topPadding(int top) {
		topPadding = top;
		return this;
	}

	public Dimensions bottomPadding(int bottom) {
		bottomPadding = bottom;
		return this;
	}

	public Dimensions horizontalPaddings(int padding) {
		rightPadding = padding;
		leftPadding = padding;
		return this;
	}

	public Dimensions verticalPaddings(int padding) {
		topPadding = padding;
		bottomPadding = padding;
		return this;
	}

	public Dimensions paddings(int padding) {
		leftPadding = padding;
		rightPadding = padding;
		topPadding = padding;
		bottomPadding = padding;
		return this;
	}

	public Dimensions width(int w) {
		width = w;
		return this;
	}

	public Dimensions height(int h) {
		height = h;
		return this;
	}

	public Dimensions square(int widthAndHeight) {
		width = widthAndHeight;
		height = widthAndHeight;
		return this;
	}
	
	/**
	 * Returns every field to unset, so the instance can be reused for another view.
	 */
	public Dimensions reset() {
		leftMargin = DEFAULT;
		topMargin = DEFAULT;
		rightMargin = DEFAULT;
		bottomMargin = DEFAULT;

		width = DEFAULT;
		height = DEFAULT;

		leftPadding = DEFAULT;
		topPadding = DEFAULT;
		rightPadding = DEFAULT;
		bottomPadding = DEFAULT;
		
		return this;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getLeftMargin(int defaultValue) {
		// Each get call falls back to the caller's value only when the field is unset. For
		// example, if bottomPadding(0) was set, getBottomPadding(8) returns 0, not 8.
		return (leftMargin != DEFAULT) ? leftMargin : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getRightMargin(int defaultValue) {
		return (rightMargin != DEFAULT) ? rightMargin : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getTopMargin(int defaultValue) {
		return (topMargin != DEFAULT) ? topMargin : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getBottomMargin(int defaultValue) {
		return (bottomMargin != DEFAULT) ? bottomMargin : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getLeftPadding(int defaultValue) {
		return (leftPadding != DEFAULT) ? leftPadding : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getRightPadding(int defaultValue) {
		return (rightPadding != DEFAULT) ? rightPadding : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getTopPadding(int defaultValue) {
		return (topPadding != DEFAULT) ? topPadding : defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The default value when the actual value wasn't set.
	 * @return Either the member's value or the default value if not set.
	 */
	public int getBottomPadding(int defaultValue) {
		return (bottomPadding != DEFAULT) ? bottomPadding : defaultValue;
	}

	public int getWidth(int defaultValue) {
		return (width != DEFAULT) ? width : defaultValue;
	}

	/**
	 * This returns the raw field, which is the sentinel when unset, so check isWidthAvailable
	 * first.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight(int defaultValue) {
		return (height != DEFAULT) ? height : defaultValue;
	}

	/**
	 * This returns the raw field, which is the sentinel when unset, so check isHeightAvailable
	 * first.
	 */
	public int getHeight() {
		return height;
	}

	public boolean isWidthAvailable() {
		return (width != DEFAULT);
	}


	public boolean isHeightAvailable() {
		return (height != DEFAULT);
	}

	@Override
	public String toString() {
		// The output opens with a stray comma and puts each field on its own line. It is meant for
		// logging only.
		return "Dimensions{" +
				", \nleftMargin=" + leftMargin +
				", \ntopMargin=" + topMargin +
				", \nrightMargin=" + rightMargin +
				", \nbottomMargin=" + bottomMargin +
				", \nwidth=" + width +
				", \nheight=" + height +
				", \nleftPadding=" + leftPadding +
				", \ntopPadding=" + topPadding +
				", \nrightPadding=" + rightPadding +
				", \nbottomPadding=" + bottomPadding +
				'}';
	}
}
