/*
 * Holds one news row for the list adapter: three display lines and the raw news status; toString
 * always returns an empty string.
 */
package com.seltador.tab7news;

public class RowItem {
    public int newsStatus;
	public String line1;
    public String line2;
    public String line3;

    public RowItem(String line1, String line2, String line3, int newsStatus) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.newsStatus = newsStatus;
    }

    @Override
    public String toString() {
       return "";
    }
}
