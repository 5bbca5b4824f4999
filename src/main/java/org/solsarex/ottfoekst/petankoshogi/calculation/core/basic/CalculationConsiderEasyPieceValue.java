/*
 * Picks a move by looking one ply ahead. Each legal move is played on the given position, scored
 * with getValue from the mover's side, and then undone. The result is a random choice among the
 * moves that tie for the best score. The caller's position is changed during the loop but restored
 * after each move.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;

/**
 * 駒の価値だけ考慮に入れた計算処理.
 */
public class CalculationConsiderEasyPieceValue implements CalculationCoreBasicIf {

	/**
	 * Seeded, so the tie-break among equal moves repeats for the same seed.
	 */
	private Random random;

	public CalculationConsiderEasyPieceValue(long seed) {
		this.random = new Random(seed);
	}

	@Override
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) {
		// MIN_VALUE + 1 is the negation of MAX_VALUE, so the floor used here and the sentinels
		// used by the deeper engines can be negated into each other without overflow.
		int bestValue = Integer.MIN_VALUE + 1;
		// 最善評価値の候補手を保存(複数ある場合乱数で選択)
		List<PieceMove> bestMoveCandidateList = new ArrayList<PieceMove>();

		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);
		if (allLegalMoveList == null || allLegalMoveList.length == 0) {
			return null;
		}

		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);

			int value = 0;
			if (sorE == 16) {
				value = piecePosition.getValue();
			} else {
				// 後手は評価値を反転
				value = -piecePosition.getValue();
			}

			if (value > bestValue) {
				bestMoveCandidateList.clear();
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
				bestValue = value;
			} else if (value == bestValue) {
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
			}
			piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
			// Each candidate and its score are printed as they are evaluated.
			System.out.println(allLegalMoveList[moveIndex] + ", value = " + value);
		}

		return bestMoveCandidateList.get(random.nextInt(bestMoveCandidateList.size()));
	}
}
