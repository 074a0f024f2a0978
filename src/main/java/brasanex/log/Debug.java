/*
 * Reads the debug system property once, at class load; without it, out discards all writes, so
 * callers may print unconditionally.
 */
package brasanex.log;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 调试开关, 系统属性 debug=true 时打印到标准输出
 */
public class Debug {

	private static boolean debug = Boolean.getBoolean("debug");

	public static PrintStream out = debug ? System.out : new PrintStream(OutputStream.nullOutputStream());

	public static boolean isDebug() {
		return debug;
	}
}
