/*
 * One fixed entry of SnmpTrap's table: whether this event clears another, and the number it
 * clears, null when it clears nothing.
 */
package brasanex.event;

public class TrapItem {

	private boolean clear;			//是否清除另一事件

	private Integer relateid;		//被清除的事件

	public TrapItem(boolean clear, Integer relateid) {
		this.clear = clear;
		this.relateid = relateid;
	}

	public boolean getClear() {
		return clear;
	}

	public Integer getRelateid() {
		return relateid;
	}
}
