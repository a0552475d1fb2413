/*
 * Holds one check row's result, a checking flag and its text. The result and text are fixed at
 * construction, and only the checking flag can change afterwards.
 */
package com.brivelia.wifianalyze.connect;

/**
 * One row of a check list: its result, whether it is still being checked, and its text.
 */
public class CheckInfo {

    public enum CheckResult {
        PASS, FAIL, WARN
    }

    private CheckResult mResult;
    private boolean mChecking;
    private String mText;

    public CheckInfo(CheckResult result, boolean checking, String text) {
        mResult = result;
        mChecking = checking;
        mText = text;
    }

    public CheckResult getResult() {
        return mResult;
    }

    public boolean isChecking() {
        return mChecking;
    }

    /**
     * CheckListAdapter reads this flag to choose between the spinner and the result marks, so the
     * list has to be redrawn after a change for it to show.
     */
    public void setChecking(boolean checking) {
        mChecking = checking;
    }

    public String getText() {
        return mText;
    }
}
