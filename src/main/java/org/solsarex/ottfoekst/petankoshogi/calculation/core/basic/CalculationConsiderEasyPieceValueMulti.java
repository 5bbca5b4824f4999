/*
 * Looks deeper than the single-ply engine. For each legal move it clones the resulting position,
 * then lets the two sides take turns playing the greedy move chosen by an inner
 * CalculationConsiderEasyPieceValue for calculationDepth plies. The final clone is scored from the
 * mover's side. Ties for the best score are broken with this class's own Random. The caller's
 * position is moved and backed out for each candidate, while the continuation runs only on the
 * clone.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;

public class CalculationConsiderEasyPieceValueMulti implements CalculationCoreBasicIf {

	private Random random;

	/** 計算深さ[手] */
	private int calculationDepth;

	private CalculationConsiderEasyPieceValue calculationConsiderEasyPieceValue;

	/**
	 * A depth of zero or less becomes 1. The inner engine is seeded with seed + 1, so its
	 * tie-breaks draw from a different sequence than this engine's.
	 */
	public CalculationConsiderEasyPieceValueMulti(int calculationDepth, long seed) {
		this.random = new Random(seed);
		if (calculationDepth <= 0) {
			this.calculationDepth = 1;
		} else {
			this.calculationDepth = calculationDepth;
		}

		this.calculationConsiderEasyPieceValue = new CalculationConsiderEasyPieceValue(seed + 1L);
	}

	@Override
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) {
		int bestValue = Integer.MIN_VALUE + 1;
		// 最善評価値の候補手を保存(複数ある場合乱数で選択)
		List<PieceMove> bestMoveCandidateList = new ArrayList<PieceMove>();
		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);
		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);

			// 読み筋は局面のクローンで進める(呼び出し元の局面を変えない)
			PiecePosition testPiecePosition = piecePosition.clone();
			// The continuation starts with the opponent to move, because the candidate move has
			// already been played on the position that was cloned.
			this.moveAlongBestMoveList(ShogiUtils.getAntiTurn(sorE), testPiecePosition, this.calculationDepth);

			int value = 0;
			if (sorE == 16) {
				value = testPiecePosition.getValue();
			} else {
				// 後手の場合は評価値を反転
				value = -testPiecePosition.getValue();
			}

			if (value > bestValue) {
				bestMoveCandidateList.clear();
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);

				bestValue = value;
			} else if (value == bestValue) {
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
			}

			piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
			System.out.println(allLegalMoveList[moveIndex] + ", value = " + value);
		}

		return bestMoveCandidateList.get(this.random.nextInt(bestMoveCandidateList.size()));
	}

	/**
	 * Runs moveAlongBestMove once on the clone; the clone is the only position it changes.
	 */
	private void moveAlongBestMoveList(int sorE, PiecePosition piecePosition, int calculationDepth) {

		for (int index = 0; index < 1; index++) {
			moveAlongBestMove(sorE, piecePosition, calculationDepth);
		}

	}

	/**
	 * Plays calculationDepth greedy plies recursively and switches sides each time. If a side has
	 * no move, the inner engine returns null, so nothing is played but a ply is still used up. For
	 * example, depth 2 plays the opponent's best reply and then the mover's best reply. The inner
	 * engine also prints its own candidates at each ply.
	 */
	private void moveAlongBestMove(int sorE, PiecePosition piecePosition, int calculationDepth) {
		if (calculationDepth == 0) {
			return;
		}
		PieceMove bestMove = this.calculationConsiderEasyPieceValue.calculateNextMove(sorE, piecePosition);
		if (bestMove != null) {
			piecePosition.movePiecePosition(bestMove);
		}
		moveAlongBestMove(ShogiUtils.getAntiTurn(sorE), piecePosition, calculationDepth - 1);
	}
}
