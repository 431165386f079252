/*
 * Holds one sub-user row: five ready-made display strings, line1 to line5, plus the raw id,
 * server, group, contact, balance and login fields the click handler reads.
 */
package com.seltador.tab8subusers;

public class RowItem {
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public int subUserId;
    public int edwsNumcon;
    public int serverId;
    public int groupId;
    public String userEmail;
    public double userBalance;
    public String userLogin;
    public String userPassword;
    public String parentComment;

    public RowItem(String line1, String line2, String line3, String line4, String line5, int subUserId, int edwsNumcon, int serverId, int groupId, String userEmail, double userBalance, String userLogin, String userPassword, String parentComment) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.subUserId = subUserId;
        this.edwsNumcon = edwsNumcon;
        this.serverId = serverId;
        this.groupId = groupId;
        this.userEmail = userEmail;
        this.userBalance = userBalance;
        this.userLogin = userLogin;
        this.userPassword = userPassword;
        this.parentComment = parentComment;
    }

    /**
     * Returns an empty string, so the text form of a row carries none of its fields.
     */
    @Override
    public String toString() {
        return "";
    }
}
