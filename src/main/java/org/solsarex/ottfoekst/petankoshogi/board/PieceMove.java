/*
 * Holds one shogi move: the from and to squares, the kind of the moving piece and of the piece
 * taken, and whether the move promotes. equals and hashCode compare only those five fields, so a
 * move built by hand matches a generated one with the same values. toString prints the
 * destination, the piece text, a promotion mark and then the source square or a drop mark.
 */
package org.solsarex.ottfoekst.petankoshogi.board;

public class PieceMove {

	/** 指し手の開始座標 打ちの場合は 1 桁目 に持ち駒の種類 */
	protected int _from;

	/** 指し手の終了座標 */
	protected int _to;

	/** 移動する駒の種類 */
	protected int _piece;

	/** 取られる駒の種類 */
	protected int _capturePiece;

	/** 成り */
	protected boolean _isPromoted;

	/**
	 * Left out of equals and hashCode; both constructors set it to 0.
	 */
	protected int _kind;

	/**
	 * Also left out of equals and hashCode and set to 0 by both constructors.
	 */
	protected int _value;

	public PieceMove() {
		super();
	}

	/**
	 * 生起した手
	 *
	 * @param from		駒を動かす前の駒が居た座標。持ち駒を打つ場合は、
	 * 					持ち駒の ShogiPiece.index。
	 * @param to		駒を動かした後の座標。
	 * @param capturePiece	取る駒の種別。
	 * @param piece		動かす駒の種別。
	 */
	public PieceMove(int from, int to, int piece, int capturePiece, boolean isPromote) {
		_from = from;
		_to = to;
		_piece = piece;
		_capturePiece = capturePiece;
		_isPromoted = isPromote;
		_value = 0;
		_kind = 0;
	}

	/** 引数に関わらず全項目を 0 / false で初期化する */
	public PieceMove(int from) {
		_value = 0;
		_kind = 0;
		_capturePiece = 0;
		_piece = 0;
		_to = 0;
		setFrom(0);
		_isPromoted = false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result +_capturePiece;
		result = prime * result + _from;
		result = prime * result
				+ (_isPromoted ? 1231 : 1237);
		result = prime * result +_piece;
		result = prime * result +_to;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		PieceMove other = (PieceMove) obj;
		if (_capturePiece != other._capturePiece)
			return false;
		if (_from != other._from)
			return false;
		if (_isPromoted != other._isPromoted)
			return false;
		if (_piece != other._piece)
			return false;
		if (_to != other._to)
			return false;
		return true;
	}

	public void setFrom(int _from) {
		this._from = _from;
	}

	public void setPiece(int _piece) {
		this._piece = _piece;
	}

	public void setTo(int _to) {
		this._to = _to;
	}

	public void setIsPromoted(boolean _isPromoted) {
		this._isPromoted = _isPromoted;
	}

	public int getFrom() {
		return _from;
	}

	public int getPiece() {
		return _piece;
	}

	public int getTo() {
		return _to;
	}

	public boolean isPromoted() {
		return _isPromoted;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Squares are encoded as suji * 16 + dan; for example _to = 19 gives suji 1 and dan 3,
		// printed as "13".
		int toSuji = _to / 16;
		int toDan = _to % 16;
		buf.append(toSuji);
		buf.append(toDan);
		// _piece indexes komaStrForKind directly, so it must lie within that array's range.
		buf.append(ShogiPiece.komaStrForKind[_piece]);
		if (_isPromoted) {
			buf.append("成");
		} else {
			buf.append("  ");
		}
		// A from value below 8 is read as a drop, since no square with suji 1 or more can be that
		// small; drops keep the hand piece index there.
		if (_from < 8) {
			buf.append("打    ");
		} else {
			int fromSuji = _from / 16;
			int fromDan = _from % 16;
			buf.append("(" + fromSuji + fromDan + ")");
		}
		return buf.toString();
	}
}
