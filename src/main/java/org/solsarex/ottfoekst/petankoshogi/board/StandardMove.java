/*
 * A PieceMove that also carries its move number in the game record, set by the constructor and
 * changeable later.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

/**
 * 棋譜上の手数を保持する指し手のクラスです。手数を保持している以外は
 * PieceMoveクラスと同一です。
 *
 */
public class StandardMove extends PieceMove {

	protected int _kifuNum;	// 棋譜上の手数

	public StandardMove(int fromPos, int toPos,
			int piece, int capturePiece,
			boolean isPromote, int kifuNum) {
		// The move fields go to PieceMove's constructor before the move number is stored.
		super(fromPos, toPos, piece, capturePiece, isPromote);

		setKifuNum(kifuNum);
	}

	public int getKifuNum() {
		return _kifuNum;
	}
	public void setKifuNum(int kifuNum) {
		this._kifuNum = kifuNum;
	}

}
