/*
 * Converts between moves and USI text, where a square is stored as file*16+rank, e.g. 7g is 7*16+7
 * = 119; a drop has from 0 and names its piece with one letter.
 */
package org.solsarex.ottfoekst.petankoshogi.util;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;
import org.solsarex.ottfoekst.petankoshogi.board.PiecePosition;
import org.solsarex.ottfoekst.petankoshogi.board.ShogiPiece;

/**
 * USIプロトコルに関する共通処理のクラスです。
 */
public class UsiProtocolUtils {

	/** 打つ駒の種類(歩~飛)ごとのUSIの文字 */
	private static final String PIECE_CHARS = " PLNSGBR";

	/**
	 * 指し手をUSI形式(7g7f、8h2b+、P*5e)に変換する
	 * @param pieceMove 指し手
	 * @return USI形式の指し手
	 */
	public static String convertToSfenMove(PieceMove pieceMove) {
		StringBuilder buf = new StringBuilder();
		if (pieceMove.getFrom() == 0) {
			// Masking with 7 drops the side bits, so a pawn of either side (kind 1) gives 'P'.
			buf.append(PIECE_CHARS.charAt(pieceMove.getPiece() & 7)).append('*');
		} else {
			buf.append(convertToSfenPos(pieceMove.getFrom()));
		}
		buf.append(convertToSfenPos(pieceMove.getTo()));
		if (pieceMove.isPromoted()) {
			buf.append('+');
		}
		return buf.toString();
	}

	/**
	 * USI形式の指し手を局面の駒を用いてPieceMoveに変換する(convertToSfenMoveの逆)
	 * @param sfenMove USI形式の指し手
	 * @param piecePosition 指す前の局面
	 * @return 指し手。打つ手は移動元0、駒は手番(手数が偶数なら先手)の駒
	 */
	public static PieceMove convertToPieceMove(String sfenMove, PiecePosition piecePosition) {
		// Characters 2 and 3 hold the destination in both forms, P*5e and 7g7f.
		int to = convertToPos(sfenMove.substring(2, 4));
		if (sfenMove.charAt(1) == '*') {
			int sorE = piecePosition.getTesu() % 2 == 0 ? ShogiPiece.SELF : ShogiPiece.ENEMY;
			// A drop takes its side from the move count and its kind from the letter's index, and
			// captures nothing.
			return new PieceMove(0, to, sorE | PIECE_CHARS.indexOf(sfenMove.charAt(0)), 0, false);
		}
		int from = convertToPos(sfenMove.substring(0, 2));
		// Both pieces are read from the board before the move, so this must run before
		// movePiecePosition applies it.
		return new PieceMove(from, to, piecePosition.getBoard()[from], piecePosition.getBoard()[to], sfenMove.endsWith("+"));
	}

	/**
	 * USI形式の升(7g など)を座標(筋*16+段)に変換する
	 */
	private static int convertToPos(String sfenPos) {
		return (sfenPos.charAt(0) - '0') * 16 + sfenPos.charAt(1) - 'a' + 1;
	}

	/**
	 * 座標(筋*16+段)をUSI形式(筋の数字と段のa~i)に変換する
	 */
	private static String convertToSfenPos(int pos) {
		return "" + pos / 16 + (char) ('a' + pos % 16 - 1);
	}
}
