package com.duolingo.testcenter;

/**
 * Styleable attribute arrays that the widget code indexes by number. The numbers follow the
 * order of the attributes in res/values/attrs.xml.
 */
public class ResourceIds {
    public static final int[] ColoredBackground = R.styleable.ColoredBackground;
    public static final int[] DuoTextView = R.styleable.DuoTextView;
    public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
}
