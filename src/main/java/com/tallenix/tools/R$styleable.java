package com.tallenix.tools;

/**
 * The widgets' styleables, taken from the app's generated R (res/values/attrs.xml).
 */
public final class R$styleable {
    public static final int[] FixGridView = com.qmsw.app.R.styleable.FixGridView;
    public static final int FixGridView_imgGap = com.qmsw.app.R.styleable.FixGridView_imgGap;
    public static final int FixGridView_column = com.qmsw.app.R.styleable.FixGridView_column;

    public static final int[] LinearGridView = com.qmsw.app.R.styleable.LinearGridView;
    public static final int LinearGridView_rowGap = com.qmsw.app.R.styleable.LinearGridView_rowGap;
    public static final int LinearGridView_colGap = com.qmsw.app.R.styleable.LinearGridView_colGap;
    public static final int LinearGridView_columnNum = com.qmsw.app.R.styleable.LinearGridView_columnNum;

    private R$styleable() {}
}
