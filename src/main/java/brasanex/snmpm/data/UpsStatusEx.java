/*
 * Mutable status of a device; only input voltage and overload can be read back.
 */
package brasanex.snmpm.data;

/**
 * 设备当前状态
 */
public class UpsStatusEx {

	private int batstatus;

	private int outsource;

	private int testresult;

	private int batdisch;

	private int involtr = -1000;		//-1000: 未知

	private boolean overload;

	public void setBatstatus(int batstatus) {
		this.batstatus = batstatus;
	}

	public void setOutsource(int outsource) {
		this.outsource = outsource;
	}

	public void setTestresult(int testresult) {
		this.testresult = testresult;
	}

	public void setBatdisch(int batdisch) {
		this.batdisch = batdisch;
	}

	public int getInvoltr() {
		return involtr;
	}

	public void setInvoltr(int involtr) {
		this.involtr = involtr;
	}

	/**
	 * 任一相输出负载超过 100% 即过载
	 */
	public void setOverload(int loadr, int loads, int loadt) {
		// Strictly over 100: loads of 101, 50 and 0 give true, and 100 on every phase gives false.
		overload = loadr > 100 || loads > 100 || loadt > 100;
	}

	public boolean isOverload() {
		return overload;
	}
}
