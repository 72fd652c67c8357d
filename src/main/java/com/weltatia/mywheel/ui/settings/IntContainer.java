package com.weltatia.mywheel.ui.settings;

/**
 * A mutable int that final locals can share with the callbacks they hand it to, as a count of
 * animations still running or an index into data being sent.
 */
public class IntContainer {

    private int mNum;

    public IntContainer(int num) {
        mNum = num;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }

    public void increment() {
        mNum++;
    }

    public void decrement() {
        mNum--;
    }
}
