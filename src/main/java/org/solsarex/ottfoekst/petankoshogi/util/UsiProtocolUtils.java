package org.solsarex.ottfoekst.petankoshogi.util;

import org.solsarex.ottfoekst.petankoshogi.board.PieceMove;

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
	 * 座標(筋*16+段)をUSI形式(筋の数字と段のa~i)に変換する
	 */
	private static String convertToSfenPos(int pos) {
		return "" + pos / 16 + (char) ('a' + pos % 16 - 1);
	}
}
