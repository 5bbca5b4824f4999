/*
 * Picks a uniformly random legal move after printing every legal move.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core.basic;

import java.util.Random;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;

/**
 * 合法手からランダムに次の手を選ぶ.
 *
 */
public class CalculationRandom implements CalculationCoreBasicIf {

	private Random random;

	public CalculationRandom(long seed) {
		this.random = new Random(seed);
	}

	@Override
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) {
		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);
		for (PieceMove pieceMove : allLegalMoveList) {
			System.out.println(pieceMove.toString());
		}

		// nextDouble is in [0, 1), so the product floors to an index from 0 to length - 1. For
		// example, 0.73 with 5 moves gives index 3.
		int randomIndex = (int) (this.random.nextDouble() * allLegalMoveList.length);
		return allLegalMoveList[randomIndex];
	}
}
