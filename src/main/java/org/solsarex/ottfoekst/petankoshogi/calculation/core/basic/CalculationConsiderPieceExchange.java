/*
 * Scores each legal move by the value it reaches, seen from the mover's side, minus what
 * PieceMoveGenerator.getBestValueConsiderExchange returns for the opponent. It then picks at
 * random among the top scores. Moves are tried on a clone, and a fresh clone replaces it after
 * each candidate, so the caller's position is never moved here.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;

/**
 * 駒交換を考慮.
 *
 */
public class CalculationConsiderPieceExchange implements CalculationCoreBasicIf {

	private Random random;

	public CalculationConsiderPieceExchange(long seed) {
		this.random = new Random(seed);
	}

	@Override
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) {
		int bestValue = Integer.MIN_VALUE + 1;
		List<PieceMove> bestMoveCandidateList = new ArrayList<PieceMove>();
		// This is the working copy; each iteration plays one move on it, and the copy is then
		// thrown away rather than backed out.
		PiecePosition testPiecePosition = piecePosition.clone();

		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);

		if (allLegalMoveList == null || allLegalMoveList.length == 0) {
			return null;
		}

		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			testPiecePosition.movePiecePosition(allLegalMoveList[moveIndex]);

			int value = 0;
			if (sorE == 16) {
				// The mover's own score (getValue as is for side 16, negated otherwise) minus the
				// opponent's exchange result. For example, a score of 5 after the move against an
				// opponent best of 3 gives 2.
				value = testPiecePosition.getValue()
						- PieceMoveGenerator.getBestValueConsiderExchange(testPiecePosition,
						ShogiUtils.getAntiTurn(sorE));
			} else {
				value = -testPiecePosition.getValue()
						- PieceMoveGenerator.getBestValueConsiderExchange(testPiecePosition,
						ShogiUtils.getAntiTurn(sorE));
			}

			if (value > bestValue) {
				bestMoveCandidateList.clear();
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
				bestValue = value;
			} else if (value == bestValue) {
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
			}

			// Re-cloning resets the working copy, so the next candidate starts from the original
			// position.
			testPiecePosition = piecePosition.clone();
			System.out.println(allLegalMoveList[moveIndex] + ", value = " + value);
		}

		return bestMoveCandidateList.get(random.nextInt(bestMoveCandidateList.size()));
	}
}
