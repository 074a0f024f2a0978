/*
 * Prefixes each message with the name and writes it through Debug.out, so nothing appears unless
 * debug is on.
 */
package brasanex.log;

/**
 * 带名字的调试打印
 */
public class SantPrinter {

	private String name;

	public SantPrinter(String name) {
		this.name = name;
	}

	public void log(String mes) {
		Debug.out.println(name + ": " + mes);
	}
}
