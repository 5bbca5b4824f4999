/*
 * Builds the book from the test record directory, then reads it back through StandardMoveMgr and
 * checks the book moves and game counts in three positions.
 */
package org.solsarex.ottfoekst.tools;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.StandardMove;
import org.solsarex.ottfoekst.petankoshogi.calculation.common.StandardMoveMgr;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.petankoshogi.util.UsiProtocolUtils;

public class StandardMoveGeneratorTest {

	@Test
	public void main_棋譜から定跡ファイル作成_テスト() throws Exception {
		// kif(成・同・打を含む、詰みで終わる)、ki2(同・竜を含む)、香落ちの棋譜、棋譜ではないファイル
		StandardMoveGenerator.main(new String[] { "src/test/resources/kifu" });
		StandardMoveMgr standardMoveMgr = new StandardMoveMgr(Paths.get(".\\out\\ps.stdmv"), Paths.get(".\\out\\ps.stdmv.ptr"));
		// init is called before any getStandardMoves lookup.
		standardMoveMgr.init();

		// 初期局面ではkif2局とki2の初手が1局ずつ(香落ちの初手３四歩は入らない)
		PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
		// Each entry reads move:count, and the list must come back in this order.
		Assert.assertEquals(Arrays.asList("1g1f:1", "2g2f:1", "7g7f:1"), toSfenMoves(standardMoveMgr.getStandardMoves(piecePosition)));

		// ki2の▲２二竜は２三の竜の移動
		PiecePosition ryuPosition = ShogiUtils.getHiratePiecePosition();
		// These ten moves promote the first player's rook on 2c and the second player's on 8g, so
		// the book's 2c2b is the dragon moving to 2b, with the first player to move.
		for (String sfenMove : new String[] { "2g2f", "8c8d", "2f2e", "8d8e", "2e2d", "2c2d", "2h2d", "8e8f", "2d2c+", "8f8g+" }) {
			ryuPosition.movePiecePosition(UsiProtocolUtils.convertToPieceMove(sfenMove, ryuPosition));
		}
		Assert.assertEquals(Arrays.asList("2c2b:1"), toSfenMoves(standardMoveMgr.getStandardMoves(ryuPosition)));

		// ７六歩 ３四歩 ２二角成 の後は 同銀
		for (String sfenMove : new String[] { "7g7f", "3c3d", "8h2b+" }) {
			piecePosition.movePiecePosition(UsiProtocolUtils.convertToPieceMove(sfenMove, piecePosition));
		}
		// A count of 3 means the second player is to move.
		Assert.assertEquals(3, piecePosition.getTesu());
		Assert.assertEquals(Arrays.asList("3a2b:1"), toSfenMoves(standardMoveMgr.getStandardMoves(piecePosition)));
	}

	private List<String> toSfenMoves(StandardMove[] standardMoves) {
		List<String> sfenMoves = new ArrayList<String>();
		for (StandardMove standardMove : standardMoves) {
			// StandardMove is passed as a PieceMove, so it gets the same USI text as engine moves,
			// followed by its game count.
			sfenMoves.add(UsiProtocolUtils.convertToSfenMove(standardMove) + ":" + standardMove.getKifuNum());
		}
		return sfenMoves;
	}
}
