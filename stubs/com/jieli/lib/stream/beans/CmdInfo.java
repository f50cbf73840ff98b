package com.jieli.lib.stream.beans;

/**
 * Stand-in for the JieLi streaming SDK's CmdInfo: a command's CTP id, number and parameters.
 */
public class CmdInfo {
    private String ctpId;
    private String command;
    private String[] cmdParams;

    public void setCtpId(String ctpId) {
        this.ctpId = ctpId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCmdParams(String[] cmdParams) {
        this.cmdParams = cmdParams;
    }
}
