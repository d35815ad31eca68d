package com.fangxu.allangleexpandablebutton;

/** Stand-in for the expandable button's callbacks (see AllAngleExpandableButton). */
public interface ButtonEventListener {
    /** index 0 is the main button, the others follow in the order given. */
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
