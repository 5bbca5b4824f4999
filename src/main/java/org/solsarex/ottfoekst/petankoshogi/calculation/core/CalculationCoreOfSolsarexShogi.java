/*
 * Chooses the next move for one side. A weighted random opening-book move is returned when the
 * book has a legal one; otherwise a negamax alpha-beta search runs with iterative deepening from
 * depth 1 to 4. The root step scores every legal move and picks randomly among equal best scores,
 * while the recursive step walks the shared PiecePosition by making and undoing moves in strict
 * pairs. Each iteration prints a USI "info" line built from the stored line, timer and node
 * counter.
 */
package org.solsarex.ottfoekst.petankoshogi.calculation.core;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PieceMoveGenerator;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.StandardMove;
import org.solsarex.ottfoekst.petankoshogi.calculation.common.IterativeDeepeningElement;
import org.solsarex.ottfoekst.petankoshogi.calculation.common.StandardMoveMgr;
import org.solsarex.ottfoekst.petankoshogi.calculation.core.basic.CalculationCoreBasicIf;
import org.solsarex.ottfoekst.petankoshogi.util.ShogiUtils;
import org.solsarex.ottfoekst.petankoshogi.util.UsiProtocolUtils;

public class CalculationCoreOfSolsarexShogi implements CalculationCoreBasicIf {
	
	private final int MAX_CALCULATION_DEPTH = 4;
	
	private long calculationStartTime = 0;
	private int nodes = 0;
	
	/** 現在の最善手の読み筋 */
	private PieceMove[][] bestMoveList = new PieceMove[MAX_CALCULATION_DEPTH][MAX_CALCULATION_DEPTH];
	
	/**
	 * Shared scratch line: slot 0 is the root move and slot d is written by the search node at
	 * depth d.
	 */
	private PieceMove[] tmpMoveList = new PieceMove[MAX_CALCULATION_DEPTH];
	
	private Map<Long, IterativeDeepeningElement> positionTable = new HashMap<Long, IterativeDeepeningElement>();
	
	private StandardMoveMgr standardMoveMgr;
	
	private Random random = new Random(System.currentTimeMillis());
	
	public CalculationCoreOfSolsarexShogi() throws IOException {
		// Paths are relative to the working directory; the book index is loaded here, so a missing
		// file fails construction with IOException.
		this.standardMoveMgr = new StandardMoveMgr(Paths.get(".\\out\\ps.stdmv"), Paths.get(".\\out\\ps.stdmv.ptr"));
		this.standardMoveMgr.init();
	}
	
	/**
	 * Returns the book move at once if there is one; otherwise runs each depth in turn, resetting
	 * timer and node count, and returns the move from the deepest iteration.
	 */
	@Override
	/**
	 * 次の一手を算出する
	 */
	public PieceMove calculateNextMove(int sorE, PiecePosition piecePosition) throws InterruptedException {
		PieceMove nextMove = getStandardMove(sorE, piecePosition);
		if (nextMove != null) {
			return nextMove;
		}
		
		// 反復深化
		for (int maxDepth = 1; maxDepth <= MAX_CALCULATION_DEPTH; maxDepth++) {
			calculationStartTime = System.currentTimeMillis();
			nodes = 0;
			nextMove = getNextMoveWithAlphaBeta(sorE, piecePosition, maxDepth);
		}
		
		return nextMove;
	}
	
	private PieceMove getStandardMove(int sorE, PiecePosition piecePosition) {
		try {
			StandardMove[] standardMoveList = standardMoveMgr.getCheckedStandardMoves(piecePosition, sorE);
			if (standardMoveList.length > 0) {
				for (PieceMove standardMove : standardMoveList) {
					System.out.println(standardMove + ", value = " + 0 + "(定跡手)");
				}
				
				return getStandardMoveConsiderKifuNum(standardMoveList);
			}
		} catch (IOException e) {
			//定跡から取れなかった場合もあるので異常とはしない
		}
		
		return null;
	}
	
	/**
	 * Picks a move with probability proportional to its game count using cumulative bounds.
	 * Example: counts 3, 1, 2 give bounds [0, 3, 4, 6]; a draw of 4 falls in [4, 6) and selects
	 * the third move. A total of zero makes nextInt throw IllegalArgumentException.
	 */
	private StandardMove getStandardMoveConsiderKifuNum(StandardMove[] standardMoveList) {
		
		int maxKifuCount = 0; // 棋譜件数の累計を保持する
		int[] moveSelectList = new int[standardMoveList.length + 1]; 
		int index = 0;
		for (StandardMove standardMove : standardMoveList) {
			moveSelectList[index] = maxKifuCount;
			maxKifuCount += standardMove.getKifuNum();
			index++;
		}
		moveSelectList[moveSelectList.length - 1] = maxKifuCount;
		
		int randomInt = random.nextInt(maxKifuCount);
		
		
		int moveIndex = 0;
		for (moveIndex = 0; moveIndex < moveSelectList.length - 1; moveIndex++) {
			if (moveSelectList[moveIndex] <= randomInt && randomInt < moveSelectList[moveIndex + 1]) {
				break;
			}
		}
		
		return standardMoveList[moveIndex];
	}
	
	private PieceMove getNextMoveWithAlphaBeta(int sorE, PiecePosition piecePosition, int maxDepth) throws InterruptedException {
		// -Integer.MAX_VALUE is used instead of MIN_VALUE so negating it cannot overflow.
		int bestValue = -Integer.MAX_VALUE;
		int alpha = -Integer.MAX_VALUE;
		int beta = Integer.MAX_VALUE;
		List<PieceMove> bestMoveCandidateList = new ArrayList<PieceMove>();
		List<PieceMove[]> bestMoveListCandidateList = new ArrayList<PieceMove[]>();
		
		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);
		
		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			if (Thread.interrupted()) throw new InterruptedException();
			
			// A fresh array per root move keeps each candidate's stored line separate from those
			// of later moves.
			tmpMoveList = new PieceMove[MAX_CALCULATION_DEPTH];
			tmpMoveList[0] = allLegalMoveList[moveIndex];
			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);
			
			// The child score is from the opponent's side, so it is negated; alpha and beta are
			// never narrowed here, so every root move gets the full window.
			int value = - getValueWithAlphaBeta(ShogiUtils.getAntiTurn(sorE), piecePosition, alpha, beta, 1, maxDepth);
			
			
			if (value > bestValue) {
				bestMoveCandidateList.clear();
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
				bestMoveListCandidateList.clear();
				bestMoveListCandidateList.add(tmpMoveList);
				
				bestValue= value;
			} else if (value == bestValue)  {
				bestMoveCandidateList.add(allLegalMoveList[moveIndex]);
				bestMoveListCandidateList.add(tmpMoveList);
			}
			
			piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
			System.out.println(allLegalMoveList[moveIndex] + ", value = " + value);
		}
		
		// Chooses among all moves tied for the best score.
		int randomInt = random.nextInt(bestMoveCandidateList.size());
		bestMoveList[maxDepth - 1] = bestMoveListCandidateList.get(randomInt);
		
		notifyMoveInfoToGui(bestMoveList[maxDepth - 1], maxDepth, bestValue);
		
		return bestMoveCandidateList.get(randomInt);
	}
	
	/**
	 * Negamax with alpha-beta: leaves at maxDepth are scored statically, and a side with no legal
	 * moves scores the worst possible value.
	 */
	private int getValueWithAlphaBeta(int sorE, PiecePosition piecePosition, int alpha, int beta, int depth, int maxDepth) {
		if (depth == maxDepth) {
			nodes++;
			// 先手(16)から見た評価値を手番側から見た値に直す
			if (sorE == 16) {
				return piecePosition.getValue();
			} else {
				return - piecePosition.getValue();
			}
		}
		
		PieceMove[] allLegalMoveList = PieceMoveGenerator.getAllLegalMoves(piecePosition, sorE);
		//TODO 詰みの場合にここに来ることを確認して、正しくメソッドを修正する
		if (allLegalMoveList.length == 0) {
			nodes++;
			return -Integer.MAX_VALUE;
		}
		
		int bestValue = -Integer.MAX_VALUE;
		
		for (int moveIndex = 0; moveIndex < allLegalMoveList.length; moveIndex++) {
			// Overwritten at every visited node, so it holds the most recently searched line below
			// the root move.
			tmpMoveList[depth] = allLegalMoveList[moveIndex];
			
			piecePosition.movePiecePosition(allLegalMoveList[moveIndex]);
				
			int value = - getValueWithAlphaBeta(ShogiUtils.getAntiTurn(sorE), piecePosition, -beta, -alpha, depth + 1, maxDepth);
				
			if (value > bestValue) {
				bestValue = value;
			}
				
				
			if (alpha < bestValue) {
				alpha = bestValue;
			}
				
			// Cutoff: the move is undone before breaking so the caller's position stays unchanged.
			if (bestValue > beta) {
				piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
				break;
			}
			
			piecePosition.backPiecePosition(allLegalMoveList[moveIndex]);
		}
		
		return bestValue;
	}

	/**
	 * Builds one USI info line with elapsed time, depth, node count, score and principal
	 * variation; null slots in the line are skipped.
	 */
	private void notifyMoveInfoToGui(PieceMove[] tmpBestMoveList, int depth, int value) {
		StringBuilder buf = new StringBuilder();
		
		buf.append("info ");
		buf.append("time " + (System.currentTimeMillis() - calculationStartTime) + " ");
		buf.append("depth " + depth + " ");
		buf.append("nodes " + nodes + " ");
		buf.append("score cp " + value + " ");
		buf.append("pv ");
		
		for (int depthIndex = 0; depthIndex < depth; depthIndex++) {
			PieceMove nextMove = tmpBestMoveList[depthIndex];
			
			if (nextMove != null) {
				buf.append(UsiProtocolUtils.convertToSfenMove(nextMove));
				
				if (depthIndex != depth - 1) {
					buf.append(" ");
				}
			}
		}
		
		System.out.println(buf.toString());
	}
}
