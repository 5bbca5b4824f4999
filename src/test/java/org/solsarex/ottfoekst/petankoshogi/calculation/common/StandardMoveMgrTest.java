/*
 * Smoke test for the opening book: book files are generated from test game records, then a game is
 * walked from the initial position.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.common;

import java.nio.file.Paths;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.tools.StandardMoveGenerator;

/**
 *
 * 動作確認
 */
public class StandardMoveMgrTest {
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Runs StandardMoveGenerator over the test kifu directory once before any test.
	 */
	@BeforeClass
	public static void 定跡ファイル作成() throws Exception {
		StandardMoveGenerator.main(new String[] { "src/test/resources/kifu" });
	}
	
	@Test
	public void getStandardMoves_テスト() throws Exception {
		StandardMoveMgr standardMoveMgr = new StandardMoveMgr(Paths.get(".\\out\\ps.stdmv"), Paths.get(".\\out\\ps.stdmv.ptr"));
		standardMoveMgr.init();
		
		PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
		
		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, getTurn(piecePosition.getTesu()));
		PieceMove[] standardMoveList = standardMoveMgr.getStandardMoves(piecePosition);
		
		while (allLegalMoveList.length > 0 && standardMoveList.length > 0) {
			piecePosition.movePiecePosition(standardMoveList[random.nextInt(standardMoveList.length)]);
			
			piecePosition.outputBoard();
			
			allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, getTurn(piecePosition.getTesu()));
			standardMoveList = standardMoveMgr.getStandardMoves(piecePosition); 
		}
	}
	
	// 先手 = 16, 後手 = 32
	private int getTurn(int tesu) {
		// An even move count gives 16, the first player.
		return tesu % 2 == 0 ? 16 : 32;
	}
}
