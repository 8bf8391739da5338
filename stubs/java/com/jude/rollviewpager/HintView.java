// Stand-in for RollViewPager's page indicator contract, written for this project.
package com.jude.rollviewpager;

public interface HintView {
    /** length pages, gravity as in android.view.Gravity (horizontal part). */
    void initView(int length, int gravity);

    void setCurrent(int current);
}
