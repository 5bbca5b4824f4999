/*
 * Tries the StandardMoveMgr book first. If the book has moves for this position and side, one is
 * chosen at random, weighted by each move's getKifuNum. Otherwise, or if the book lookup throws
 * IOException, it falls back to the same alpha-beta search as
 * CalculationConsiderPieceExchangeAlphaBeta. Before each root move it checks the thread's
 * interrupt flag, so a caller can stop the search. The book files are opened through paths
 * relative to the working directory.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core.basic;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.StandardMove;
import org.solsarex.ottfoekst.petankoshogi.calculation.common.StandardMoveMgr;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;

/**
 * 定跡とalpha-beta法を用いた計算処理.
 */
public class CalculationCoreStrongest implements CalculationCoreBasicIf {
	private int maxDepth;

	private Random random;

	private StandardMoveMgr standardMoveMgr;

	/**
	 * The depth is raised to at least 1. The book manager is created and initialised here, so any
	 * IOException it raises propagates out of the constructor.
	 */
	public CalculationCoreStrongest(int maxDepth, long seed) throws IOException {
		if (maxDepth < 1) {
			this.maxDepth = 1;
		} else {
			this.maxDepth = maxDepth;
		}
		this.random = new Random(seed);
		this.standardMoveMgr = new StandardMoveMgr(Paths.get(".\\out\\ps.stdmv"), Paths.get(".\\out\\ps.stdmv.ptr"));
		this.standardMoveMgr.init();
	}

	@Override
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) throws InterruptedException {
		try {
			// 定跡チェック
			StandardMove[] standardMoveList = this.standardMoveMgr.getCheckedStandardMoves(piecePosition, sorE);
			if (standardMoveList.length > 0) {
				// 定跡あり
				for (StandardMove standardMove : standardMoveList) {
					System.out.println(standardMove + ", value = " + 0 + "(定跡手)");
				}

				// Book moves are returned without any search; the value 0 printed for them is a
				// fixed literal, not a score.
				return this.getStandardMoveConsiderKifuNum(standardMoveList);
			}
		} catch (IOException e) {
			// 定跡取得時にエラーが出たら無視
		}

		int bestValue = Integer.MIN_VALUE + 1;
		int alpha = Integer.MIN_VALUE + 1;
		int beta = Integer.MAX_VALUE;

		List<PieceMove> bestMoveCandidateList = new ArrayList<PieceMove>();

		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);

		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			// Thread.interrupted clears the flag when it reports it, so the stop request travels
			// on as the thrown InterruptedException instead.
			if (Thread.interrupted()) {
				// 割り込みが入っていたらスレッド割り込み例外を発生
				throw new InterruptedException();
			}

			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);

			int value = 0;
			if (sorE == 16) {
				value = this.getValueWithAlphaBeta(ShogiUtils.getAntiTurn(sorE), piecePosition, alpha, beta, 0);
			} else {
				// 後手は評価値を反転
				value = -this.getValueWithAlphaBeta(ShogiUtils.getAntiTurn(sorE), piecePosition, alpha, beta, 0);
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

	// 棋譜数で重み付けした乱数で定跡手を選ぶ
	private StandardMove getStandardMoveConsiderKifuNum(StandardMove[] standardMoveList) {
		// Builds cumulative boundaries: with counts 3, 1 and 2 the array becomes [0, 3, 4, 6],
		// with a total of 6.
		int maxKifuCount = 0;
		int[] moveSelectList = new int[standardMoveList.length + 1];
		int index = 0;
		for (StandardMove standardMove : standardMoveList) {
			moveSelectList[index] = maxKifuCount;
			maxKifuCount += standardMove.getKifuNum();
			index++;
		}
		moveSelectList[moveSelectList.length - 1] = maxKifuCount;
		// A draw in [0, total) falls in exactly one half-open range. For example, a draw of 3
		// falls in [3, 4) and selects index 1, so each move's chance is proportional to its count.
		int randomInt = this.random.nextInt(maxKifuCount);
		int moveIndex = 0;
		for (moveIndex = 0; moveIndex < moveSelectList.length - 1; moveIndex++) {
			if (moveSelectList[moveIndex] <= randomInt && randomInt < moveSelectList[moveIndex + 1]) {
				break;
			}
		}
		return standardMoveList[moveIndex];
	}

	/**
	 * Uses the same alpha-beta routine as the other engine: a leaf getValue at maxDepth, a losing
	 * sentinel for a side with no moves, alpha raised by side 16 and beta lowered by side 32. It
	 * returns early once the best value strictly passes the opposite bound.
	 */
	private int getValueWithAlphaBeta(int sorE, PiecePosition piecePosition, int alpha, int beta, int depth) {
		if (depth == this.maxDepth) {
			return piecePosition.getValue();
		}

		// 手番側の合法手を全て取得
		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);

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

			int value = this.getValueWithAlphaBeta(ShogiUtils.getAntiTurn(sorE), piecePosition, alpha, beta, depth + 1);
			if (sorE == 16 && value > bestValue || sorE == 32 && value < bestValue) {
				bestValue = value;

				if (sorE == 16) {
					alpha = bestValue;
				} else {
					beta = bestValue;
				}

				if (sorE == 16 && bestValue > beta || sorE == 32 && bestValue < alpha) {
					// The move is backed out before returning, keeping the shared position intact
					// for the caller.
					piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
					return bestValue;
				}
			}
			piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
		}
		return bestValue;
	}
}
