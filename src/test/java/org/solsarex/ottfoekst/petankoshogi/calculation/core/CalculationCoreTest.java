/*
 * Checks each calculation core on one position, after 7g7f 3c3d 8h2b+ with the second player to
 * move. Each core must return a legal move and leave the position as it found it. Every core
 * except the random one must also retake on 2b.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderEasyPieceValue;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderEasyPieceValueMulti;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderPieceExchange;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderPieceExchangeAlphaBeta;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationConsiderPieceExchangeMinMax;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationCoreBasicIf;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationCoreStrongest;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationRandom;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.petankoshogi.util.UsiProtocolUtils;
import org.solsarex.ottfoekst.tools.StandardMoveGenerator;

public class CalculationCoreTest {

	@BeforeClass
	public static void 空の定跡ファイル作成() throws Exception {
		// The generator runs with no record directory, which the method name describes as an empty
		// book.
		StandardMoveGenerator.main(new String[0]);
	}

	@Test
	public void calculateNextMove_角成りに対する後手の手_テスト() throws Exception {
		// Seeded cores get seed 1 and search cores depth 2, the engine's default depth.
		CalculationCoreBasicIf[] calculationCores = { new CalculationRandom(1), new CalculationConsiderEasyPieceValue(1),
				new CalculationConsiderEasyPieceValueMulti(2, 1), new CalculationConsiderPieceExchange(1),
				new CalculationConsiderPieceExchangeMinMax(2, 1), new CalculationConsiderPieceExchangeAlphaBeta(2, 1),
				new CalculationCoreStrongest(2, 1), new CalculationCoreOfSolsarexShogi() };
		for (CalculationCoreBasicIf calculationCore : calculationCores) {
			String coreName = calculationCore.getClass().getSimpleName();
			// ７六歩 ３四歩 ２二角成 の後の後手番
			PiecePosition piecePosition = ShogiUtils.getHiratePiecePosition();
			for (String sfenMove : new String[] { "7g7f", "3c3d", "8h2b+" }) {
				piecePosition.movePiecePosition(UsiProtocolUtils.convertToPieceMove(sfenMove, piecePosition));
			}
			// The clone is taken before the call so board, hand pieces and hash can be compared
			// after it; a core that tries moves while searching must undo each of them.
			PiecePosition originalPiecePosition = piecePosition.clone();

			// 32 is ENEMY, the second player, whose turn it is after three moves.
			PieceMove nextMove = calculationCore.calculateNextMove(32, piecePosition);

			// Legality is checked against the unchanged clone, and contains relies on PieceMove
			// equality.
			Assert.assertTrue(coreName, Arrays.asList(PieceMoveGenerator.getAllLegalMoves(originalPiecePosition, 32)).contains(nextMove));
			Assert.assertArrayEquals(coreName, originalPiecePosition.getBoard(), piecePosition.getBoard());
			Assert.assertArrayEquals(coreName, originalPiecePosition.getHandPieces(), piecePosition.getHandPieces());
			Assert.assertEquals(coreName, originalPiecePosition.getHash(), piecePosition.getHash());
			// The random core's move is only checked for legality; the others must land on 2b,
			// 2*16+2 = 34.
			if (!(calculationCore instanceof CalculationRandom)) {
				// ２二の馬を取り返す
				Assert.assertEquals(coreName, 2 * 16 + 2, nextMove.getTo());
			}
		}
	}
}
