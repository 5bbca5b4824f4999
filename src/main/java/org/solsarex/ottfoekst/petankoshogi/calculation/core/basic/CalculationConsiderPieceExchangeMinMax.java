/*
 * Runs a full-width minimax to a fixed depth below each root move: side 16 takes the maximum and
 * side 32 the minimum of the child values. Leaves are scored with getValue, and a side with no
 * legal move gets the losing sentinel. The root chooses at random among the moves tied for the
 * best score from the mover's view. The shared position is moved and backed out at each node.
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
 * min-max法での探索を行う.
 *
 */
public class CalculationConsiderPieceExchangeMinMax implements CalculationCoreBasicIf {
	/**
	 * The number of plies searched below each root move, never less than 1. For example, 2 means
	 * an opponent reply and then an own reply before getValue is taken.
	 */
	private int maxDepth;

	private Random random;

	public CalculationConsiderPieceExchangeMinMax(int maxDepth, long seed) {
		if (maxDepth < 1) {
			this.maxDepth = 1;
		} else {
			this.maxDepth = maxDepth;
		}
		this.random = new Random(seed);
	}

	@Override
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) {
		int bestValue = Integer.MIN_VALUE + 1;
		List<PieceMove> bestMoveCandidateList = new ArrayList<PieceMove>();

		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);

		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);

			int value = 0;
			if (sorE == 16) {
				// Negating for the side that is not 16 turns side-16 scores into the mover's view.
				// MIN_VALUE + 1 and MAX_VALUE negate into each other without overflow.
				value = this.getValueWithMinMax(ShogiUtils.getAntiTurn(sorE), piecePosition, 0);
			} else {
				// 後手は評価値を反転
				value = -this.getValueWithMinMax(ShogiUtils.getAntiTurn(sorE), piecePosition, 0);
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

	private int getValueWithMinMax(int sorE, PiecePosition piecePosition, int depth) {
		if (depth == this.maxDepth) {
			return piecePosition.getValue();
		}

		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);

		// No legal move ends the line. It returns MIN_VALUE + 1 for side 16 and MAX_VALUE
		// otherwise, the two ends of the score range.
		if (allLegalMoveList.length == 0) {
			// 駒を動かすことができないので先手なら負け,後手なら勝ち
			if (sorE == 16) {
				return Integer.MIN_VALUE + 1;
			} else {
				return Integer.MAX_VALUE;
			}
		}

		int bestValue = sorE == 16 ? Integer.MIN_VALUE + 1 : Integer.MAX_VALUE;

		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);

			// Every child is searched with no pruning, so the cost grows as the branching factor
			// raised to maxDepth.
			int value = this.getValueWithMinMax(ShogiUtils.getAntiTurn(sorE), piecePosition, depth + 1);
			if (sorE == 16 && value > bestValue || sorE == 32 && value < bestValue) {
				bestValue = value;
			}
			piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
		}

		return bestValue;
	}
}
