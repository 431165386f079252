/*
 * Holds one log row: line2 gets the log time and line3 its message.
 */
package com.seltador.tab5logs;

public class RowItem {
	public String line2;
	public String line3;
	
	public RowItem(String line2, String line3) {
		this.line2 = line2;		
		this.line3 = line3;		
	}
	
	@Override
	public String toString() {
		return "";
	}
}
