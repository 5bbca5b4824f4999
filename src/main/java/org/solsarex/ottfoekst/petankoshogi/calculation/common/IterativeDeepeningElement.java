/*
 * One transposition-table entry for a board position: its hash, best and second-best moves, an
 * evaluation with a bound flag, move count from the start, and two depth fields; all private, no
 * accessors.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.common;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;

public class IterativeDeepeningElement {
	
	private static final byte EXACTLY_VALUE = 0; // 完全読み
	private static final byte LOWER_BOUND = 1;    // 下限値 
	private static final byte UPPER_BOUND = 2;   // 上限値
	
	/** 盤面のハッシュ値 */
	private long hash;
	
	private short remainDepth;
	
	/** この盤面での最善手 */
	private PieceMove best;
	
	/** この盤面での次善手 */
	private PieceMove second;
	
	/** 評価値 */
	private int value;
	
	/** 評価値のフラグ */
	private byte flag;
	
	/** 初期局面からの手数 */
	private int tesu;
	
	/** 残り探索深さ*/
	private short depth;

}
