package org.solsarex.ottfoekst.petankoshogi.calculation.core.basic;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;

/**
 * コンピュータの計算エンジン.
 *
 */
public interface CalculationCoreBasicIf {
	/**
	 * 与えられた局面から計算を始め、次に指す手を返す。 InterruptedExceptionは、「停止」対応用。
	 */
	PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) throws InterruptedException;
}
