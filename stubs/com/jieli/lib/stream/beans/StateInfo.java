package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stand-in for the JieLi streaming SDK's StateInfo: one device reply, its command number and its
 * string parameters. Serializable, as it travels in broadcast extras.
 */
public class StateInfo implements Serializable {
    private String cmdNumber;
    private String[] param;

    public String getCmdNumber() {
        return cmdNumber;
    }

    public void setCmdNumber(String cmdNumber) {
        this.cmdNumber = cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "StateInfo{cmdNumber=" + cmdNumber + ", param=" + Arrays.toString(param) + "}";
    }
}
