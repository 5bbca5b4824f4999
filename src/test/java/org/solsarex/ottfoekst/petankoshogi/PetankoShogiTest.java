/*
 * Runs main end to end. Two tests feed USI commands through swapped standard streams with the
 * default core and the book built beforehand. One test starts a separate JVM, because an unknown
 * core name ends the process through System.exit.
 */
package org.solsarex.ottfoekst.petankoshogi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solsarex.ottfoekst.tools.StandardMoveGenerator;

public class PetankoShogiTest {

	@BeforeClass
	public static void 定跡ファイル作成() throws Exception {
		// ７六歩 ３四歩 ２二角成 同銀 の棋譜を含む定跡
		StandardMoveGenerator.main(new String[] { "src/test/resources/kifu" });
	}

	@Test
	public void main_USIの対局_テスト() throws Exception {
		// The last line is the engine's answer: 3a2b retakes the promoted bishop with the silver,
		// the reply held in the book built above.
		List<String> lines = runUsiSession("usi", "isready", "position startpos moves 7g7f 3c3d 8h2b+", "go", "quit");
		Assert.assertTrue(lines.contains("usiok"));
		Assert.assertTrue(lines.contains("readyok"));
		Assert.assertEquals("bestmove 3a2b", lines.get(lines.size() - 1));
	}

	@Test
	public void main_詰んだ局面で投了_テスト() throws Exception {
		// Nine moves leave the second player to move with no legal move, so go prints only the
		// resign line; no usi was sent, so nothing else appears.
		List<String> lines = runUsiSession("position startpos moves 7g7f 5a5b 8h3c+ 7a7b 3c4b 5b6b 4b4a 6a7a G*5b", "go", "quit");
		Assert.assertEquals(Arrays.asList("bestmove resign"), lines);
	}

	@Test
	public void main_知らない計算エンジン名_テスト() throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PetankoShogi.class.getName(), "CalculationUnknown").start();
		// Closing the child's standard input gives it end of input at once.
		process.getOutputStream().close();
		String error = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		Assert.assertEquals(1, process.waitFor());
		Assert.assertTrue(error, error.contains("CalculationUnknown"));
	}

	/**
	 * 標準入出力を差し替えて既定の計算エンジンでmainを動かし、出力の行を返す
	 */
	private List<String> runUsiSession(String... commands) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// Every command ends with a newline and quit stops the loop, so main returns.
			System.setIn(new ByteArrayInputStream((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(buf, true, "UTF-8"));
			PetankoShogi.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return Arrays.asList(buf.toString("UTF-8").split("\n"));
	}
}
